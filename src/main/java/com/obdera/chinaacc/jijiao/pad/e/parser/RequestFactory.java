/*
 * Builds loader requests from a LoadParams. RequestType values become network requests whose URL
 * comes from UrlBuilder; any other LoadParams becomes a priority request that fetches nothing.
 * Every variant passes the payload and the RequestInfo to the parser ResponseParser selects for
 * the same type, and delivers the parsed object to the listener. One shared instance is created
 * lazily by getInstance through an anonymous subclass, since the private constructor blocks any
 * other subclass.
 */
package com.obdera.chinaacc.jijiao.pad.e.parser;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.jijiao.pad.loader.BaseVolleyRequest;
import com.obdera.chinaacc.jijiao.pad.loader.ListenerRequest;
import com.obdera.chinaacc.jijiao.pad.loader.LoadParams;
import com.obdera.chinaacc.jijiao.pad.loader.LoadResult;
import com.obdera.chinaacc.jijiao.pad.loader.Loadable;
import com.obdera.chinaacc.jijiao.pad.loader.PriorityRequest;
import com.obdera.chinaacc.jijiao.pad.loader.XmlRequest;
import com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder.RequestType;

import java.io.ByteArrayInputStream;

/**
 * 创建请求的工厂方法
 * 
 */
public abstract class RequestFactory {

	private static RequestFactory instance = null;

	private RequestFactory() {
	}

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized RequestFactory getInstance() {
		if (instance == null) {
			instance = new RequestFactory() {
			};
		}
		return instance;
	}

	@SuppressWarnings("hiding")
	public <T> PriorityRequest<T> createPriorityRequest(final Context context,
			final LoadParams type, Response.Listener priorityListener,
			final RequestInfo info) {
		// The parser receives null data and must work from context and info alone. Exceptions are
		// only printed and the request still reports success with a null result.
		return new ListenerRequest<T>(context, priorityListener) {

			@SuppressWarnings("unchecked")
			@Override
			public LoadResult<T> parseNetworkResponse(Object response) {
				T t = null;
				try {
					t = (T) ResponseParser.getInstance().parserFor(type)
							.parse(context, info, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return LoadResult.success(t);
			}
		};
	}

	/**
	 * RequestType values go to createVolleyRequest, whose parameter order puts errorListener
	 * before listener; everything else goes to createPriorityRequest, which drops errorListener.
	 */
	public <T> Loadable<T> createLoadable(Context context,
			final LoadParams type, Response.Listener listener,
			Response.ErrorListener errorListener, final RequestInfo info) {
		if (type instanceof RequestType) {
			return (Loadable) this.createVolleyRequest(context, type,
					errorListener, listener, info);
		}
		// 创建优先请求
		return (Loadable) this.createPriorityRequest(context, type,
				listener, info);
	}

	@SuppressWarnings("hiding")
	public <T> Request<T> createVolleyRequest(Context context,
			final LoadParams type, Response.ErrorListener errorListener,
			Response.Listener listener, final RequestInfo info) {
		// Throws ClassCastException for a LoadParams that is not a RequestType. The URL is built
		// here, once, so RequestType.info must already be set.
		RequestType requestType = (RequestType) type;
		// 创建url
		UrlBuilder urlBuilder = new UrlBuilder(context);
		String url = urlBuilder.buildUrl(requestType);
		// 创建请求
		return new BaseVolleyRequest<T>(context, url, errorListener, listener) {

			@SuppressWarnings("unchecked")
			@Override
			protected Response<T> parseNetworkResponse(NetworkResponse response) {
				T t = null;
				try {
					String json = decodeBody(response);
					// Only the feedback type is parsed from the decoded string; all others get a
					// stream over the raw bytes.
					if (requestType == RequestType.REQUEST_FEEDBACK) {
						// 反馈接口按字符串解析
						t = (T) ResponseParser.getInstance().parserFor(type)
								.parse(context, info, json);
					} else {
						// 其他接口按字节流解析
						t = (T) ResponseParser.getInstance().parserFor(type)
								.parse(context, info,
										new ByteArrayInputStream(response.data));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse failure becomes an empty VolleyError, so it reaches errorListener
					// rather than listener.
					return Response.error(new VolleyError());
				}
				return Response.success(t,
						HttpHeaderParser.parseCacheHeaders(response));
			}
		};
	}

	/**
	 * Same as createVolleyRequest but returns an XmlRequest and always parses from raw bytes;
	 * createLoadable never calls it.
	 */
	public <T> Request<T> createXmlRequest(Context context,
			final LoadParams type, Response.ErrorListener errorListener,
			Response.Listener listener, final RequestInfo info) {
		RequestType requestType = (RequestType) type;
		// 创建url
		UrlBuilder urlBuilder = new UrlBuilder(context);
		String url = urlBuilder.buildUrl(requestType);
		// 创建请求
		return new XmlRequest<T>(context, url, errorListener, listener) {

			@SuppressWarnings("unchecked")
			@Override
			protected Response<T> parseNetworkResponse(NetworkResponse response) {
				T t = null;
				try {
					t = (T) ResponseParser.getInstance().parserFor(type)
							.parse(context, info,
									new ByteArrayInputStream(response.data));
				} catch (Exception e) {
					e.printStackTrace();
					return Response.error(new VolleyError());
				}
				return Response.success(t,
						HttpHeaderParser.parseCacheHeaders(response));
			}
		};

	}

}
