/*
 * Queries external storage state, its root path and the free space of a partition through
 * Environment and StatFs, keeping no state.
 */
package com.obdera.lib.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * 存储卡
 */
public class StorageUtils {

	/**
	 * SD卡是否已挂载
	 */
	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 存储卡根目录
	 */
	public static String getStorageDir(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * path 所在分区的可用空间，单位MB
	 */
	public static long getFreeSpace(String path) {
		StatFs stat = new StatFs(path);
		// Integer division drops the remainder, e.g. 1,572,864 bytes (1.5 MB) reports 1.
		return stat.getAvailableBytes() / (1024 * 1024);
	}
}
