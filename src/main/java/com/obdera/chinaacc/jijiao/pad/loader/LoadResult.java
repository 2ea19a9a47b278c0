/*
 * Holds one loaded result in a public final field. Because the constructor is private, instances
 * come only from success.
 */
package com.obdera.chinaacc.jijiao.pad.loader;

/**
 * 加载结果
 */
public class LoadResult<T> {

    /**
     * 加载的结果集
     */
    public final T result;

    /**
     * 返回加载结果
     * @param result
     * @return
     */    
    public static <T> LoadResult<T> success(T result) {
        return new LoadResult<T>(result);
    }

    private LoadResult(T result) {
        this.result = result;
    }
}
