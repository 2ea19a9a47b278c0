/*
 * Singleton around the SharedPreferences object that the UserPrefs base class provides, with
 * public key names for login state, playback, download and version settings. getInstance creates
 * the object on first use and returns the same one afterwards. Each setter opens an editor, writes
 * one value and calls commit, which writes synchronously before returning, so a read right after a
 * set already sees the new value.
 */
package com.obdera.chinaacc.jijiao.pad.preferences;

import android.content.SharedPreferences;

import com.obdera.frame.prefs.UserPrefs;

/**
 * 应用配置类
 *
 */
public class UserPreferences extends UserPrefs {

	protected static UserPreferences instance;

	public static UserPreferences getInstance() {
		if (instance == null) {
			instance = new UserPreferences();
		}
		return instance;
	}

	/**
	 * Key names are public and non-final, so any caller can reassign them. A changed name points
	 * later reads and writes at a different stored entry.
	 */
	public static String lastUidKey = "PREFERENCE_LAST_UID";
	public static String agentIdKey = "PREFERENCE_AGENTID";

	/** 是否登录状态 */
	public static String isLoginKey = "PREFERENCE_ISLOGIN";
	/** 是否wifi下播放 */
	public static String playInWifiKey = "PREFERENCE_PLAY_IN_WIFI";
	public static String downloadCheckKey = "downloadcheck";
	public static String playModeKey = "PREFERENCE_PLAY_MODE";
	public static String downloadMediaCheckKey = "downloadmediacheck";
	/** 选择下载路径key */
	public static String downloadPathKey = "downloadpath";
	/** 版本号 */
	public static String versionCodeKey = "PREFERENCE_VERSIONCODE";
	public static String webUrlKey = "PREFERENCE_WEB_URL";
	


	public void setBoolean(String key, boolean isChecked) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(key, isChecked);
		edit.commit();

	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void setInt(String key, int value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt(key, value);
		edit.commit();

	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public String getString(final String key, final String defValue) {
		return preferences.getString(key, defValue);
	}

	public void setString(String key, String value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(key, value);
		edit.commit();

	}

}
