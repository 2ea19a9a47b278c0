/*
 * Callbacks a loader calls after a load succeeds (onComplete) or fails (onError).
 */
package com.obdera.chinaacc.jijiao.pad.loader;

/**
 * 加载器监听
 */
public interface LoadListener {
    void onComplete();
    
    void onError(Throwable t);
}
