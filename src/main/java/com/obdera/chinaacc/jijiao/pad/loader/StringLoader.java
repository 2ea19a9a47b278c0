/*
 * Loads a String by sending an XML POST that RequestFactory builds. The request body is the
 * config's key.
 */
package com.obdera.chinaacc.jijiao.pad.loader;

import com.obdera.chinaacc.jijiao.pad.e.parser.RequestFactory;
import com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder.RequestType;
import com.obdera.frame.activity.BaseApplication;

/**
 * 字符串加载器
 */
public class StringLoader extends RequestLoader<String> {

    /**
     * Constructor 
     * @param params
     */
    public StringLoader(RequestType params) {
        super(params);
    }

    @Override 
    protected Loadable<String> createRequest() {
		XmlRequest xmlRequest = (XmlRequest)RequestFactory.getInstance().createXmlRequest(BaseApplication.context, params, this, this, config);
		// config must be set through setConfig before reload; otherwise this line throws
		// NullPointerException.
		xmlRequest.setBody(config.getKey());
		
        return xmlRequest;		
    }
}
