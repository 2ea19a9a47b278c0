/*
 * Derives the local key by passing the id from DeviceInfo.getDeviceId through CryptoUtils.encrypt;
 * it keeps no state of its own.
 */
package com.obdera.lib.util;

import android.content.Context;

import com.obdera.lib.crypto.CryptoUtils;

/**
 * 本机密钥：加密保存的密码、视频地址和下载的视频文件都用它
 */
public class KeyUtils {

	/**
	 * 本机密钥，由设备id算出，同一台设备上始终相同
	 */
	public static String getKey(Context context) {
		return CryptoUtils.encrypt(DeviceInfo.getDeviceId(context));
	}
}
