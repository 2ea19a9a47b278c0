/*
 * POST string request whose form fields live in one mutable map; callers fill the map returned by
 * getParams before queueing, and Volley encodes it into the body when sending.
 */
package com.android.volley.toolbox;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Not part of Volley 1.0.19: the app's POST StringRequest whose form fields are put into
 * {@link #getParams()} before the request is queued.
 */
public class PostStringRequest extends StringRequest {

	private final Map<String, String> params = new HashMap<String, String>();

	public PostStringRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
	}

	/**
	 * 表单参数，可直接放入字段
	 */
	@Override
	public Map<String, String> getParams() {
		// The same map instance is returned every time, so entries put through it are what gets
		// sent.
		return params;
	}
}
