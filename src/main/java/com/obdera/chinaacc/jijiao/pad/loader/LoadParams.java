package com.obdera.chinaacc.jijiao.pad.loader;

/**
 * 加载参数接口
 */
public interface LoadParams {
}
