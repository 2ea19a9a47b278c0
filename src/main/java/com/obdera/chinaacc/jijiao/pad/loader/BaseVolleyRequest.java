package com.obdera.chinaacc.jijiao.pad.loader;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A Volley request whose parsed result goes to an optional listener. BaseLoader.reload adds these
 * to the application's Volley queue.
 */
public abstract class BaseVolleyRequest<T> extends Request<T> implements Loadable<T> {

    protected Response.Listener listener;
    
    /**
     * Creates a new GET request.
     *
     * @param context the context the requester runs in
     */
    public BaseVolleyRequest(Context context, String url, Response.ErrorListener errorListener, Response.Listener listener) {
        // This constructor always issues a GET.
        super(Request.Method.GET, url, errorListener);
        
        this.listener = listener;
    }    

    /**
     * Creates a new request with the given method.
     *
     * @param method the request {@link Method} to use
     * @param context the context the requester runs in
     */
    public BaseVolleyRequest(int method, Context context, String url, Response.ErrorListener errorListener, Response.Listener listener) {
        super(method, url, errorListener);
        
        this.listener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void deliverResponse(T response) {
        // A null listener drops the response silently.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
    
    /**
     * Decodes with the charset named in the response headers; without one, Volley falls back to
     * ISO-8859-1. Any failure yields an empty string, never null.
     */
    public String decodeBody(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (Exception e) {
            e.printStackTrace();
            parsed = "";
        }
        return parsed;
    }
}
