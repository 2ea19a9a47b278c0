/*
 * Decides whether a download may start by checking free space against a fixed 50 MiB minimum. One
 * check uses the external storage root; the other uses a given folder, or the nearest existing
 * folder above it, because a save folder may not exist yet.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 下载用到的存储检查
 */
public class DownloadUtils {

    /** 下载所需的最小可用空间（字节） */
    private static final long MIN_FREE_SPACE = 50L * 1024 * 1024;

    /**
     * True when the external storage is mounted and has room for downloads.
     */
    public static boolean isStorageAvailable() {
        // Unmounted storage returns false without reading its free space.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().getUsableSpace() >= MIN_FREE_SPACE;
    }

    /**
     * True when the folder (or the nearest folder above it that exists) has room for downloads.
     */
    public static boolean isStorageAvailable(Context context, String dir) {
        File file = new File(dir);
        // Walks up to the nearest existing ancestor; for example, a missing "/sdcard/a/b" is
        // measured at "/sdcard" if that exists.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        // A relative path with no existing ancestor reaches null and returns false.
        return file != null && file.getUsableSpace() >= MIN_FREE_SPACE;
    }
}
