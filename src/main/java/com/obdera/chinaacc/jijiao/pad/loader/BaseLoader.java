package com.obdera.chinaacc.jijiao.pad.loader;

import com.obdera.frame.activity.BaseApplication;

/**
 * Base class of the loaders: creates a request and adds it to a request queue.
 */
public abstract class BaseLoader<D> implements DataSource<D> {

    /**
     * Instance variables.
     */
    private D data;
    /**
     * Replaced on every reload.
     */
    protected Loadable<D> request;
    protected Throwable error;

    /**
     * Default constructor
     */
    protected BaseLoader() {
    }
    
    /**
     * 清除错误
     */
    protected void clearError() {
        this.error = null;
    }
    
    /**
     * 获取加载的数据
     * @return
     */
    @Override
    public D getData() {
        // The last successful result. A failed load does not clear it.
        return data;
    }

    /**
     * 设置加载的数据
     * @param result
     */
    protected final void setData(D result) {
        this.data = result;
    }
    
    /**
     * 请求加载时错误
     * @param error
     */
    protected final void setError(Throwable error) {
        this.error = error;
    }

    /**
     * 重置请求
     */
    protected void resetRequest() {
        // 留给子类处理
    }
    
    /**
     * @see DataSource#reload()
     */
    @Override
    public final void reload() {
        // 重置请求
        resetRequest();
        // resetRequest always runs before the new request is created.
        request = createRequest();
        
        // Volley requests go to the application's shared queue, and ListenerRequests to a newly
        // created queue of three threads. Any other Loadable is created but never queued.
        if (request instanceof BaseVolleyRequest) {
            BaseApplication.getInstance().getRequestQueue().add((BaseVolleyRequest)request);    
        } else if (request instanceof ListenerRequest) {
            // 添加到请求队列，开始加载
            RequestQueues.newQueue().add((ListenerRequest)request);
        }
    }
    
    /**
     * 申请加载任务
     * @return
     */
    protected abstract Loadable<D> createRequest();
}
