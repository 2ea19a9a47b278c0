/*
 * Request that wraps the response body, unchanged, in an in-memory stream and hands it to the
 * listener on delivery. Cache headers are parsed from the same response so the queue's cache can
 * keep it.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Not part of Volley 1.0.19: the app's request that hands the response body over as an InputStream.
 */
public class InputStreamRequest extends Request<InputStream> {

	private final Response.Listener<InputStream> listener;

	public InputStreamRequest(int method, String url, Response.Listener<InputStream> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<InputStream> parseNetworkResponse(NetworkResponse response) {
		// The whole body is already in memory here, so reading the stream never touches the
		// network.
		return Response.success(new ByteArrayInputStream(response.data),
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(InputStream response) {
		listener.onResponse(response);
	}
}
