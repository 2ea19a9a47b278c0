/*
 * Posts device details plus a batch of app-run records to the analysis service. uploadPhoneInfo
 * needs a non-null context and argument array, builds the JSON body from arg[0] with buildPayload,
 * signs with the time and queues the request under tag APhoneInfo. Success records the call time
 * for uploadPath with RequestLimiter. Success, error and exceptions all call cancelRequests, which
 * nulls context, so each instance sends at most once.
 */
package com.obdera.frame.upload;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.PostStringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.request.RequestLimiter;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.DeviceInfo;
import com.obdera.lib.util.NetworkUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 此类用于提交手机信息<br>
 */
public class PhoneInfoUploader {

	private Context context;

	/**
	 * 提交地址
	 */
	private final String uploadPath = "/batchUploadBaseInfo.shtm";

	public PhoneInfoUploader(Context context) {
		this.context = context;
	}

	/**
	 * 上传手机信息
	 * 
	 * @param arg
	 *            统计的数据
	 */
	public void uploadPhoneInfo(String... arg) {
		if (context == null || arg == null) {
			return;
		}
		try {
			if (context != null && NetworkUtils.isNetworkAvailable(context)) {
				PostStringRequest request = new PostStringRequest("http://manage.mobile.example/analysisApi"
						+ uploadPath, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.info("APhoneInfo", "提交手机信息成功：" + response);
						RequestLimiter.saveRequestTime(uploadPath);
						cancelRequests();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.error("APhoneInfo",
								"提交手机信息失败：" + error.toString());
						cancelRequests();
					}
				});
				// An empty arg array makes arg[0] throw, which lands in the catch below and
				// cancels the instance.
				String content = buildPayload(arg[0]);
				Map<String, String> param = request.getParams();
				String time = DateUtils.formatDateTime(new Date());
				String appKey = DeviceInfo.getAppKey(context);
				param.put("time", time);
				// 对时间和salt进行加密
				param.put("pkey",
						CryptoUtils.encrypt(time + "PKEY_SALT_PLACEHOLDER"));
				param.put("appkey", appKey);
				param.put("content", content);
				Logger.info("APhoneInfo", content);
				BaseApplication.getInstance().addToRequestQueue(request, "APhoneInfo");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("APhoneInfo", "提交手机信息失败" + e.toString());
			cancelRequests();
		}
	}

	/**
	 * Entries in data are separated by commas and each has the form network#runtime. For example,
	 * "wifi#120,4g#30" yields two apprun objects, each also carrying the operator and app version.
	 * Entries with no '#' are skipped. If JSON building throws, the method returns an empty
	 * string, which is still sent as content.
	 */
	private String buildPayload(String data) {
		String devicesId = DeviceInfo.getDeviceId(context);
		String version = DeviceInfo.getSystemVersion(context);
		String brand = DeviceInfo.getBrand(context);
		// 分辨率
		String resolution = DeviceInfo.getResolution(context);
		// 运营商
		String operator = DeviceInfo.getOperator(context);
		// 获取app版本
		String appVersion = DeviceInfo.getVersionName(context);
		JSONObject json = new JSONObject();
		try {
			/**
			 * 智能终端信息
			 */
			JSONObject phone = new JSONObject();
			phone.put("deviceid", devicesId);
			// platform is added only when AppConfig has properties loaded.
			if (AppConfig.getInstance().getProperties() != null) {
				phone.put("platform", "1");
			}
			phone.put("version", version);
			phone.put("brand", brand);
			phone.put("resolution", resolution);
			json.put("phone", phone);
			/**
			 * 客户端运行情况
			 */
			JSONArray array = new JSONArray();
			String[] values = data.split(",");
			for (String value : values) {
				String[] fields = value.split("#");
				if (fields.length > 1) {
					JSONObject run = new JSONObject();
					String network = fields[0];
					String runtime = fields[1];
					run.put("network", network);
					run.put("runtime", runtime);
					run.put("operatorer", operator);
					run.put("appversion", appVersion);
					array.put(run);
				}
			}
			json.put("apprun", array);

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("APhoneInfo", e.toString());
			return "";
		}
		return json.toString();
	}

	public void cancelRequests() {
		BaseApplication.getInstance().cancelPendingRequests("APhoneInfo");
		context = null;
	}
}
