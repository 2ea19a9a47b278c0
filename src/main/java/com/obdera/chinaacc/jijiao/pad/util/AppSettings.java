/*
 * Wraps the UserPreferences singleton with typed getters and setters for playback and download
 * switches, each pair reading and writing the same key. applyDownloadMode instead pushes a value
 * straight into the player and download singletons without storing it.
 */
package com.obdera.chinaacc.jijiao.pad.util;

import com.obdera.chinaacc.jijiao.pad.preferences.UserPreferences;
import com.obdera.frame.cwarepackage.download.config.DownloadConfig;
import com.obdera.frame.player.PlayerSettings;

/**
 * 设置相关
 */
public abstract class AppSettings {

	/**
	 * Defaults to true, so Wi-Fi-only playback is on until a value is stored.
	 */
	public static boolean isPlayOnlyInWifi() {
		return getSettings().getBoolean(UserPreferences.playInWifiKey, true);
	}

	/**
	 * The same flag goes to both PlayerSettings and DownloadConfig. DownloadConfig.getInstance is
	 * called first, and its return value is not used.
	 */
	public static void applyDownloadMode(boolean mode) {
		PlayerSettings.getInstance().setDownloadMode(mode);
		DownloadConfig.getInstance();
		DownloadConfig.setDownloadMode(mode);
	}

	public static void setPlayOnlyInWifi(boolean onlyInWifi) {
		getSettings().setBoolean(UserPreferences.playInWifiKey, onlyInWifi);
	}


	public static void setDownloadOnlyInWifi(boolean enabled) {
		getSettings().setBoolean(UserPreferences.downloadCheckKey, enabled);
	}

	public static boolean isDownloadOnlyInWifi() {
		return getSettings().getBoolean(UserPreferences.downloadCheckKey, true);
	}

	public static void setDownloadMediaType(int mode) {
		getSettings().setInt(UserPreferences.downloadMediaCheckKey, mode);
	}

	/**
	 * Returns 0 when nothing has been stored; play mode uses the same default.
	 */
	public static int getDownloadMediaType() {
		return getSettings().getInt(UserPreferences.downloadMediaCheckKey, 0);
	}

	public static void setPlayMode(int mode) {
		getSettings().setInt(UserPreferences.playModeKey, mode);
	}

	public static int getPlayMode() {
		return getSettings().getInt(UserPreferences.playModeKey, 0);
	}

	/**
	 * The path is stored under downloadPathKey and read back with the caller's default.
	 */
	public static void setDownloadPath(String path) {
		getSettings().setString(UserPreferences.downloadPathKey, path);
	}

	public static String getDownloadPath(String defValue) {
		return getSettings().getString(UserPreferences.downloadPathKey, defValue);
	}

	private static UserPreferences getSettings() {
		return UserPreferences.getInstance();
	}

}
