/*
 * Volley POST request that sends a text body as XML; subclasses supply the response parsing.
 */
package com.obdera.chinaacc.jijiao.pad.loader;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Xml请求处理
 */
public abstract class XmlRequest<T> extends BaseVolleyRequest<T> {

    /**
     * The body starts empty, so without setBody the POST carries zero bytes.
     */
    private String body="";
    
    /** 
     * Constructor
     * @param url
     * @param listener
     */
    public XmlRequest(Context context, String url, Response.ErrorListener errorListener, Response.Listener listener) {
            super(Request.Method.POST, context, url, errorListener, listener);
            
			
    }

    @Override
    public String getBodyContentType() {
        return "text/xml; charset=UTF-8"; 
    }

    /**
     * 设置请求xml
     * @param body
     */
    public void setBody(String body) {
    	this.body=body;
    }
    
    
    
    /**
     * 设置请求头
     * @return
     * @throws AuthFailureError
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
    	
    		// This map is the whole header set sent with the request. It repeats the content type
    		// that getBodyContentType also returns.
    		Map<String, String> headers = new HashMap<String,String>();
    		headers.put("Charset", "UTF-8");
    		headers.put("Content-Type","text/xml; charset=UTF-8");
    			
    		return headers;

    }
    
    
    
    /**
     * 请求body
     * @return
     */
    @Override
    public byte[] getBody() throws AuthFailureError {

    		// String.getBytes uses the platform default charset, which is UTF-8 on Android and
    		// matches the declared content type.
    		return body.getBytes();
    }	
}
