package com.obdera.chinaacc.jijiao.pad.util;

import com.obdera.chinaacc.jijiao.pad.preferences.UserPreferences;
import com.obdera.frame.cwarepackage.download.config.DownloadConfig;
import com.obdera.frame.player.PlayerSettings;

/**
 * 设置相关
 */
public abstract class AppSettings {

	/**
	 * Defaults to true when nothing is stored.
	 */
	public static boolean isAutoPlay() {
		return getSettings().getBoolean(UserPreferences.playInWifiKey, true);
	}

	/**
	 * The mode is pushed to both the player settings and the download config so that they agree.
	 */
	public static void applyDownloadMode(boolean mode) {
		PlayerSettings.getInstance().setDownloadMode(mode);
		DownloadConfig.getInstance();
		DownloadConfig.setDownloadMode(mode);
	}

	public static void setAutoPlay(boolean autoPlay) {
		getSettings().setBoolean(UserPreferences.playInWifiKey, autoPlay);
	}


	public static void setCacheEnabled(boolean enabled) {
		getSettings().setBoolean(UserPreferences.downloadCheckKey, enabled);
	}

	public static boolean isCacheEnabled() {
		return getSettings().getBoolean(UserPreferences.downloadCheckKey, true);
	}

	public static void setDisplayMode(int mode) {
		getSettings().setInt(UserPreferences.downloadMediaCheckKey, mode);
	}

	public static int getDisplayMode() {
		return getSettings().getInt(UserPreferences.downloadMediaCheckKey, 0);
	}

	/**
	 * Stored under playModeKey and defaults to 0.
	 */
	public static void setLastPlayPosition(int index) {
		getSettings().setInt(UserPreferences.playModeKey, index);
	}

	public static int getLastPlayPosition() {
		return getSettings().getInt(UserPreferences.playModeKey, 0);
	}

	/**
	 * The account is stored under downloadPathKey and read back with the caller's default.
	 */
	public static void setSavedAccount(String member) {
		getSettings().setString(UserPreferences.downloadPathKey, member);
	}

	public static String getSavedAccount(String defValue) {
		return getSettings().getString(UserPreferences.downloadPathKey, defValue);
	}

	private static UserPreferences getSettings() {
		return UserPreferences.getInstance();
	}

}
