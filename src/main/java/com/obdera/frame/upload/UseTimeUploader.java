/*
 * Posts the accumulated use time, in seconds, to the analysis service. uploadUseTime needs a
 * non-null context and argument array, sends arg[0] as totaltime with a time-based pkey, and
 * queues the request under tag AUseTime. Success resets the stored use time in UserPrefs to 0, so
 * a failed upload keeps the total for a later try. Every outcome calls cancelRequests, which nulls
 * context and makes the instance single-use.
 */
package com.obdera.frame.upload;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.PostStringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.frame.prefs.UserPrefs;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.DeviceInfo;
import com.obdera.lib.util.NetworkUtils;

import java.util.Date;
import java.util.Map;

/**
 * 此类用于提交手机信使用时长
 */
public class UseTimeUploader {

	private Context context;

	/**
	 * 提交地址
	 */
	private final String useTimePath = "/uploadUseTime.shtm";

	public UseTimeUploader(Context context) {
		this.context = context;
	}

	/**
	 * 提交使用时长
	 * 
	 * @param arg
	 *            统计的数据
	 */
	public void uploadUseTime(String... arg) {
		if (context == null || arg == null) {
			return;
		}
		try {
			if (context != null && NetworkUtils.isNetworkAvailable(context)) {
				PostStringRequest request = new PostStringRequest("http://manage.mobile.example/analysisApi"+ useTimePath,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Logger.info("AUseTime","提交使用时长成功：" + response);
								UserPrefs.getInstance().setUseTime(0L);
								cancelRequests();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Logger.error("AUseTime", "提交使用时长失败：" + error.toString());
								cancelRequests();
							}
						});
				Map<String, String> param = request.getParams();
				// Uses formatDate, not the formatDateTime used by MemberLevelUpdater and
				// PhoneInfoUploader; the pkey below is built from this same string.
				String time = DateUtils.formatDate(new Date());
				param.put("time", time);
				// 对时间和salt进行加密
				param.put("pkey",CryptoUtils.encrypt(time + "PKEY_SALT_PLACEHOLDER"));
				param.put("deviceid", DeviceInfo.getDeviceId(context));
				param.put("appkey", DeviceInfo.getAppKey(context));
				// An empty arg array throws here and ends in the catch, which cancels the
				// instance.
				param.put("totaltime", arg[0]);
				Logger.info("AUseTime", "使用时长："+arg[0]+"秒");
				BaseApplication.getInstance().addToRequestQueue(request, "AUseTime");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("AUseTime", "提交使用时长失败" + e.toString());
			cancelRequests();
		}
	}

	public void cancelRequests() {
		BaseApplication.getInstance().cancelPendingRequests("AUseTime");
		context = null;
	}
}
