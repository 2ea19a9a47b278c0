package com.obdera.frame.cwarepackage.download.config;

/**
 * 下载配置。The download mode is on by default: a download URL is then kept only in its encoded
 * form (StringUtils.encode). Switching the mode off keeps the plain URL.
 */
public class DownloadConfig {

    private static DownloadConfig instance;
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
