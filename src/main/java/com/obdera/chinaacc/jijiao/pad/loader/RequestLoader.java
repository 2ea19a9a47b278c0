/*
 * Loader whose request RequestFactory builds from the params and the optional RequestInfo config.
 * The loader is passed as both the success listener and the error listener, so results reach
 * NotifyingLoader's callbacks. It holds no items: size is 0 and getItem returns a new Object each
 * time, so list behavior comes from subclasses.
 */
package com.obdera.chinaacc.jijiao.pad.loader;

import com.obdera.chinaacc.jijiao.pad.e.parser.RequestFactory;
import com.obdera.chinaacc.jijiao.pad.e.parser.RequestInfo;
import com.obdera.frame.activity.BaseApplication;

public class RequestLoader<D> extends NotifyingLoader<D> {
   
    protected LoadParams params;
    protected RequestInfo config;
    
    public RequestLoader(LoadParams params) {
        this.params = params;
    }

    /**
     * 请求配置
     * @param info
     */
    public void setConfig(RequestInfo info) {
        this.config = info;
    }
    
    @Override
    protected void resetRequest() {
        this.request = null;
    }
    
    @Override
    public int size() {
        return 0;
    }

    /**
     * @see DataSource#getItem(int)
     */
    @Override
    public Object getItem(int location) {
        return new Object();
    }
    
    /**
     * @see BaseLoader#createRequest()
     */
    @Override
    protected Loadable<D> createRequest() {
        return RequestFactory.getInstance().createLoadable(BaseApplication.context, params, this, this, config);
    }
}
