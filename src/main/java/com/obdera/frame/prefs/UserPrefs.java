/*
 * Keeps user state in one private SharedPreferences file through a lazily created singleton. Every
 * setter writes one key and commits at once, so the value is stored before the setter returns.
 * Getters fall back to false or "" when a key was never written.
 */
package com.obdera.frame.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * 用户状态（SharedPreferences）：登录状态、接口 token、使用时长等
 */
public class UserPrefs {

	private static final String PREFS_NAME = "userprefs";

	private static final String TOKEN_KEY = "PREFERENCE_TOKEN";
	private static final String LONGTIME_KEY = "PREFERENCE_LONGTIME";
	private static final String TIMEOUT_KEY = "PREFERENCE_TIMEOUT";
	private static final String LOGIN_KEY = "PREFERENCE_ISLOGIN";
	private static final String USE_TIME_KEY = "PREFERENCE_USE_TIME";
	private static final String MEMBER_LEVEL_KEY = "PREFERENCE_UPLOAD_MEMBERLEVEL";

	private static UserPrefs userPrefs;

	protected SharedPreferences preferences;

	protected UserPrefs() {
		// Reads BaseApplication.context, so the first getInstance must come after that field has
		// been set.
		preferences = BaseApplication.context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	public static synchronized UserPrefs getInstance() {
		if (userPrefs == null) {
			userPrefs = new UserPrefs();
		}
		return userPrefs;
	}

	public boolean isLogin() {
		return preferences.getBoolean(LOGIN_KEY, false);
	}

	public void setNeedUploadMemberLevel(boolean need) {
		// Every setter makes its own editor and commit, so setting several values writes the file
		// several times, each blocking the calling thread.
		preferences.edit().putBoolean(MEMBER_LEVEL_KEY, need).commit();
	}

	/** 使用时长，秒 */
	public void setUseTime(long seconds) {
		preferences.edit().putLong(USE_TIME_KEY, seconds).commit();
	}

	/** 接口 token，用作接口密钥 */
	public void setToken(String token) {
		preferences.edit().putString(TOKEN_KEY, token).commit();
	}

	/**
	 * Returns the value stored by setToken, or "" when none has been stored.
	 */
	public String getPrivateKey() {
		return preferences.getString(TOKEN_KEY, "");
	}

	/** token 的 longtime，请求时作 ltime 传回 */
	public void setLongTime(String longTime) {
		preferences.edit().putString(LONGTIME_KEY, longTime).commit();
	}

	/**
	 * Reads the value stored by setLongTime, not a separately stored login time.
	 */
	public String getLoginTime() {
		return preferences.getString(LONGTIME_KEY, "");
	}

	public void setTimeout(String timeout) {
		preferences.edit().putString(TIMEOUT_KEY, timeout).commit();
	}
}
