/*
 * Fetches an auth token over GET, stores it in UserPrefs, then hands control to the subclass.
 * requestToken builds a signed query URL with buildTokenUrl and queues it without a tag. On a
 * response with code "1", it decodes paramValue with ParamParser.decode into JSON holding token,
 * longtime and timeout. onTokenReceived is called only after all three are stored; any other code,
 * parse failure or network error stores nothing and never calls it.
 */
package com.obdera.frame.upload;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.app.AppInfo;
import com.obdera.frame.log.Logger;
import com.obdera.frame.param.ParamParser;
import com.obdera.frame.prefs.UserPrefs;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.DeviceInfo;
import com.obdera.lib.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用mapi的token接口获取token<br>
 */
public abstract class TokenFetcher {

	private static String buildTokenUrl(Context context) {
		String time = DateUtils.formatDate(new Date());
		String versionName = AppInfo.getPackageInfo(context).versionName;
		String appKey = DeviceInfo.getAppKey(context);
		// The literal 7 appears both in the signed string and as platformSource, and time is the
		// same value sent in the time param, so these must change together.
		String pkey = CryptoUtils.encrypt("7" + versionName + time
				+ "TOKEN_SALT_PLACEHOLDER" + appKey);
		Map<String, String> param = new HashMap<String, String>();
		param.put("pkey", pkey);
		param.put("platformSource", "7");
		param.put("version", versionName);
		param.put("time", time);
		param.put("appkey", appKey);
		return StringUtils.buildUrl("http://member.example/mapi/auth/token/getToken", param);
	}

	/**
	 * 把token存入Prefs中
	 * 
	 * @param context
	 */
	public void requestToken(final Context context) {
		String url = buildTokenUrl(context);
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject json = new JSONObject(response);
								String code = json.getString("code");
								if ("1".equals(code)) {
									String result = ParamParser.decode(json
											.getString("paramValue"));
									JSONObject tokenJson = new JSONObject(result);
									if (tokenJson != null) {
										String token = tokenJson.getString("token");
										String longtime = tokenJson
												.getString("longtime");
										String timeout = tokenJson.getString("timeout");
										UserPrefs.getInstance().setToken(token);
										UserPrefs.getInstance().setLongTime(longtime);
										UserPrefs.getInstance().setTimeout(timeout);
										onTokenReceived();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.error("TOKEN_API_ERROR", error.toString());
					}
				});

		// Queued without a tag, unlike the uploaders, which queue under a tag that their
		// cancelRequests later cancels.
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	public abstract void onTokenReceived();
}
