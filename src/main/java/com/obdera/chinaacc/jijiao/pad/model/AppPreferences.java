package com.obdera.chinaacc.jijiao.pad.model;

import com.obdera.chinaacc.jijiao.pad.preferences.UserPreferences;

/**
 * 当前登录状态。token 是所选区域的 id（请求里的 agentID），userId 是登录返回的 uid，deviceId 是登录返回的
 * MemberID。三者都存进 UserPreferences，token 和 userId 存在自动登录读取的 agentIdKey 和 lastUidKey 下。
 */
public class AppPreferences {

	private static final String deviceIdKey = "PREFERENCE_DEVICEID";

	public static String getToken() {
		return UserPreferences.getInstance().getString(UserPreferences.agentIdKey, "");
	}

	public static void setToken(String token) {
		UserPreferences.getInstance().setString(UserPreferences.agentIdKey, token);
	}

	public static String getUserId() {
		return UserPreferences.getInstance().getString(UserPreferences.lastUidKey, "");
	}

	public static void setUserId(String userId) {
		UserPreferences.getInstance().setString(UserPreferences.lastUidKey, userId);
	}

	public static String getDeviceId() {
		return UserPreferences.getInstance().getString(deviceIdKey, "");
	}

	public static void setDeviceId(String deviceId) {
		UserPreferences.getInstance().setString(deviceIdKey, deviceId);
	}
}
