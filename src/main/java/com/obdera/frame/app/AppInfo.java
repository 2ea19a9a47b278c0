/*
 * Static helpers that read this package's own PackageInfo and signing certificate from the
 * PackageManager, and end the app by finishing every tracked Activity and then killing the
 * process.
 */
package com.obdera.frame.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obdera.frame.activity.BaseApplication;

/**
 * 本应用的安装包信息
 */
public class AppInfo {

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package name is looked up, so this exception is turned into an
			// unchecked IllegalStateException instead of being declared.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 安装包签名证书（十六进制文本）
	 */
	public static String getSign(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signature is used; any failure while reading it is printed and yields
			// an empty string instead of an exception.
			return info.signatures[0].toCharsString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 关闭所有页面并结束进程
	 */
	public static void exitApp(Context context) {
		((BaseApplication) context.getApplicationContext()).getActivityManager().finishAll();
		// This runs after finishAll. The context's application must be a BaseApplication,
		// otherwise the cast above throws ClassCastException before anything is finished.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
