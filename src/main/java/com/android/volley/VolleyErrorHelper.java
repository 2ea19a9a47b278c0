/*
 * Maps a VolleyError to a short Chinese message by testing its type in a fixed order and returning
 * the first match; the context argument is never read.
 */
package com.android.volley;

import android.content.Context;

/**
 * Not part of Volley 1.0.19: the app's helper that turns a VolleyError into a message for the user.
 */
public class VolleyErrorHelper {

	public static String getMessage(VolleyError error, Context context) {
		// Order matters: NoConnectionError is a subclass of NetworkError in Volley, so it must be
		// tested first to keep its own text. A server error adds the HTTP status when a response
		// exists, for example "服务器错误(500)".
		if (error instanceof TimeoutError) {
			return "连接超时";
		} else if (error instanceof NoConnectionError) {
			return "无法连接服务器";
		} else if (error instanceof AuthFailureError) {
			return "身份验证失败";
		} else if (error instanceof ServerError) {
			return "服务器错误" + (error.networkResponse == null ? ""
					: "(" + error.networkResponse.statusCode + ")");
		} else if (error instanceof ParseError) {
			return "数据解析错误";
		} else if (error instanceof NetworkError) {
			return "网络错误";
		}
		return "请求失败";
	}
}
