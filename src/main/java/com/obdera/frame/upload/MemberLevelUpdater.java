/*
 * Sends the logged-in user's member level to the analysis service, once per instance.
 * updateMemberLevel checks login, context and a non-empty level, builds a signed POST and queues
 * it under the tag AUpdateAppMemberLevel. Both listeners and the catch block call cancelRequests,
 * which cancels that tag and nulls context. After any outcome the instance is spent, because later
 * calls return at the context check, so a new instance is needed to send again.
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
import com.obdera.lib.util.StringUtils;

import java.util.Date;
import java.util.Map;

public class MemberLevelUpdater {
	private Context context;

	public MemberLevelUpdater(Context context) {
		this.context = context;
	}

	/**
	 * 提交地址
	 */
	private final String memberLevelPath = "/updateAppMemberLevel.shtm";

	/**
	 * 提交联盟ID
	 * 
	 * @param arg
	 */
	public void updateMemberLevel(String... arg) {
		// 获取登录状态，判断是否需要重新提交联盟ID
		boolean isLogin = UserPrefs.getInstance().isLogin();
		if (!isLogin || context == null) {
			return;
		}

		String memberLevel = DeviceInfo.getMemberLevel(context);
		if (StringUtils.isEmpty(memberLevel)) {
			Logger.warn("AUpdateAppMemberLevel", "联盟ID为空！");
			return;
		}
		try {
			if (NetworkUtils.isNetworkAvailable(context)) {
				PostStringRequest request = new PostStringRequest("http://manage.mobile.example/analysisApi"+ memberLevelPath
						, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.info("AUpdateAppMemberLevel", "提交联盟ID成功：" + response);
						// Only success clears the need-upload flag in UserPrefs; on error it stays
						// set, so a later instance can retry.
						UserPrefs.getInstance().setNeedUploadMemberLevel(false);
						cancelRequests();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.error("AUpdateAppMemberLevel", "提交联盟ID失败："+ error.toString());
						cancelRequests();
					}
				});
				Map<String, String> param = request.getParams();
				String time = DateUtils.formatDateTime(new Date()); 
				param.put("time", time);
				// 获取设备id
				String deviceId = DeviceInfo.getDeviceId(context);
				// 获取appkey
				String appKey = DeviceInfo.getAppKey(context);
				param.put("appkey", appKey);
				param.put("deviceid", deviceId);
				param.put("memberLevel", memberLevel);
				// 对时间和salt进行加密
				String pkey = CryptoUtils.encrypt(appKey + memberLevel + deviceId+ time + "PKEY_SALT_PLACEHOLDER");
				param.put("pkey", pkey);
				BaseApplication.getInstance().addToRequestQueue(request, "AUpdateAppMemberLevel");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("AUpdateAppMemberLevel", "提交联盟ID失败" + e.toString());
			cancelRequests();
		}
	}

	public void cancelRequests() {
		BaseApplication.getInstance().cancelPendingRequests("AUpdateAppMemberLevel");
		context = null;
	}
}
