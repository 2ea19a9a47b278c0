/*
 * Reports the app's signature to the analysis service and acts on the verdict. checkSign is gated
 * by RequestLimiter.canRequest(1, signPath) and queues a POST tagged ASign. SignResponseListener
 * saves the request time only once a response arrives, so an error leaves the limiter as it was
 * and a later call can retry. Code "0" shows a toast, opens the returned download URL in a new
 * task and exits the app; "1" only logs.
 */
package com.obdera.frame.upload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.PostStringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.app.AppInfo;
import com.obdera.frame.request.RequestLimiter;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.DeviceInfo;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.ToastUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * 验签调用类
 * 
 */
public class SignChecker {
	private Context context;
	private final String signPath = "/checkSign.shtm";

	public SignChecker(Context context) {
		this.context = context;
	}

	public void checkSign(String... arg) {
		if (!RequestLimiter.canRequest(1, signPath))
			return;
		try {
			if (context != null && NetworkUtils.isNetworkAvailable(context)) {
				String sign = AppInfo.getSign(context);

				SignResponseListener responseListener = new SignResponseListener();
				SignErrorListener errorListener = new SignErrorListener();
				PostStringRequest request = new PostStringRequest("http://manage.mobile.example/analysisApi" + signPath,
						responseListener, errorListener);

				// With an empty sign, no params are attached and the request is still queued.
				if (StringUtils.isNotEmpty(sign)) {
					String time = DateUtils.formatDate(new Date());
					String appKey = DeviceInfo.getAppKey(context);
					String pkey = CryptoUtils.encrypt(appKey + sign + time
							+ "PKEY_SALT_PLACEHOLDER");
					Map<String, String> param = request.getParams();
					param.put("time", time);
					param.put("pkey", pkey);
					param.put("sign", sign);
					param.put("appkey", appKey);
				}
				Logger.info("ASign", sign);
				BaseApplication.getInstance().addToRequestQueue(request, "ASign");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("ASign", "提交签名失败" + e.toString());
			// Nulling context stops further work on this instance, since checkSign and the
			// response listener both test it.
			context = null;
		}
	}

	public void cancelRequests() {
		BaseApplication.getInstance().cancelPendingRequests("ASign");
		context = null;
	}

	/**
	 * A non-static inner class, so it can read the outer context and signPath. The early return
	 * covers responses that arrive after cancelRequests.
	 */
	class SignResponseListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			if (context == null) {
				return;
			}

			/**
			 * 解析返回状态
			 */
			RequestLimiter.saveRequestTime(signPath);
			if (StringUtils.isNotEmpty(response)) {
				try {
					JSONObject json = new JSONObject(response);
					String code = json.getString("code");
					if ("0".equals(code)) {
						String apkPath = json.getString("downloadpath");
						ToastUtils.showToast(context.getApplicationContext(),
								"请使用官方客户端！");
						if (StringUtils.isNotEmpty(apkPath)) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse(apkPath));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							AppInfo.exitApp(context);
						} else {
							Logger.error("ASign", "apk下载路径错误");
						}
					} else if ("1".equals(code)) {
						Logger.info("ASign", "验签通过");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.info("ASign", e.toString());
				}
			}
			// Reached for every response, parsed or not, so the instance is always spent
			// afterwards. Codes other than "0" and "1" do nothing else.
			cancelRequests();
		}
	}

	class SignErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.error("ASign", error.toString());
			cancelRequests();
		}
	}
}
