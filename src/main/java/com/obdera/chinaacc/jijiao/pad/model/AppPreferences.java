/*
 * Reads and writes the login state through static calls on the shared UserPreferences instance,
 * one key per value, so every caller sees the same stored values without holding an object. Each
 * getter passes an empty default.
 */
package com.obdera.chinaacc.jijiao.pad.model;

import com.obdera.chinaacc.jijiao.pad.preferences.UserPreferences;

/**
 * 当前登录状态。agentId 是所选区域的 id（请求里的 agentID），userId 是登录返回的 uid，memberId 是登录返回的
 * MemberID。三者都存进 UserPreferences，agentId 和 userId 存在自动登录读取的 agentIdKey 和 lastUidKey 下。
 */
public class AppPreferences {

	private static final String deviceIdKey = "PREFERENCE_DEVICEID";

	public static String getAgentId() {
		return UserPreferences.getInstance().getString(UserPreferences.agentIdKey, "");
	}

	public static void setAgentId(String agentId) {
		UserPreferences.getInstance().setString(UserPreferences.agentIdKey, agentId);
	}

	public static String getUserId() {
		return UserPreferences.getInstance().getString(UserPreferences.lastUidKey, "");
	}

	public static void setUserId(String userId) {
		UserPreferences.getInstance().setString(UserPreferences.lastUidKey, userId);
	}

	/**
	 * The member id is kept under this class's private deviceIdKey, not under a key declared in
	 * UserPreferences.
	 */
	public static String getMemberId() {
		return UserPreferences.getInstance().getString(deviceIdKey, "");
	}

	public static void setMemberId(String memberId) {
		UserPreferences.getInstance().setString(deviceIdKey, memberId);
	}
}
