/*
 * Gathers device and app facts, each read fresh on every call from system services, Build fields
 * or the app's package info. Only getDeviceId keeps state: a fallback random id in the private
 * "device" preferences, written once and then reused. Several methods take a Context they never
 * use, so all of them share one call shape.
 */
package com.obdera.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.obdera.frame.app.AppInfo;

import java.util.UUID;

/**
 * 设备和应用信息
 */
public class DeviceInfo {

	/** 播放服务器ip列表地址 */
	private static final String IP_LIST_URL = "http://v.videohost.example:8080/getiplist";

	/** 应用 meta-data 中联盟ID的名称 */
	private static final String MEMBER_LEVEL_KEY = "memberLevel";

	/**
	 * 设备id：系统的 ANDROID_ID；取不到时用第一次生成并保存的随机id
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// When ANDROID_ID is null or empty, the saved id is used. Only if none was saved is a new
		// 32-hex-character UUID made, and it is committed synchronously so that later calls return
		// the same value.
		if (TextUtils.isEmpty(id)) {
			SharedPreferences prefs = context.getSharedPreferences("device",
					Context.MODE_PRIVATE);
			id = prefs.getString("deviceid", "");
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString("deviceid", id).commit();
			}
		}
		return id;
	}

	/**
	 * 应用标识，即包名
	 */
	public static String getAppKey(Context context) {
		return context.getPackageName();
	}

	public static String getVersionName(Context context) {
		return AppInfo.getPackageInfo(context).versionName;
	}

	public static int getVersionCode(Context context) {
		return AppInfo.getPackageInfo(context).versionCode;
	}

	/**
	 * 播放服务器ip列表的地址，返回文本 ip1#ip2#...
	 */
	public static String getIpListUrl(Context context) {
		return IP_LIST_URL;
	}

	/**
	 * 联盟ID，取自应用的 meta-data "memberLevel"，没有时为空串
	 */
	public static String getMemberLevel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data. A numeric value comes back
			// as a number, which String.valueOf turns into text.
			if (info.metaData != null && info.metaData.get(MEMBER_LEVEL_KEY) != null) {
				return String.valueOf(info.metaData.get(MEMBER_LEVEL_KEY));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 系统版本 */
	public static String getSystemVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/** 品牌和型号 */
	public static String getBrand(Context context) {
		return Build.BRAND + " " + Build.MODEL;
	}

	/** 分辨率，宽x高 */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/** 运营商名称 */
	public static String getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns empty text when the telephony service is absent.
		return tm == null ? "" : tm.getNetworkOperatorName();
	}
}
