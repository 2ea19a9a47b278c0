/*
 * Process-wide switch for how download addresses are stored, kept in a static flag. The singleton
 * instance holds no state of its own; the static methods read and write the flag, which starts as
 * true.
 */
package com.obdera.frame.cwarepackage.download.config;

/**
 * 下载配置。下载模式默认开启：下载地址只以编码后的形式保存（StringUtils.encode），关闭后保存原地址。
 */
public class DownloadConfig {

    private static DownloadConfig instance;
    /**
     * Static and unsynchronized; isEncrypted simply returns the current value.
     */
    private static boolean downloadMode = true;

    public static synchronized DownloadConfig getInstance() {
        if (instance == null) {
            instance = new DownloadConfig();
        }
        return instance;
    }

    public static void setDownloadMode(boolean mode) {
        downloadMode = mode;
    }

    public static boolean isEncrypted() {
        return downloadMode;
    }
}
