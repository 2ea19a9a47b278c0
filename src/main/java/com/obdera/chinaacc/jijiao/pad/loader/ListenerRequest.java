/*
 * A PriorityRequest run by RequestQueue that passes its result, on the delivery thread, to a
 * Volley Response.Listener. Subclasses supply parseNetworkResponse.
 */
package com.obdera.chinaacc.jijiao.pad.loader;

import android.content.Context;

import com.android.volley.Response;

/**
 * 支持监听器的Request
 */
public abstract class ListenerRequest<T> extends PriorityRequest<T> implements Loadable<T> {
    private Response.Listener listener;
    private Context context;
    
    public ListenerRequest(Context context, Response.Listener listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void deliverResponse(T response) {
        // With no listener, the result is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }    
}
