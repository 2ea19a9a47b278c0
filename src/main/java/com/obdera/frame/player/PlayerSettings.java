/*
 * Process-wide player options kept in one lazily created instance, and getInstance is synchronized
 * so two threads never make two copies. Both flags start true, and only the download mode can be
 * changed after that.
 */
package com.obdera.frame.player;

/**
 * 播放器设置。下载模式为加密时，本地视频保持加密，经本地加密服务边解密边播放；否则先解密文件再直接播放。
 */
public class PlayerSettings {

    private static PlayerSettings instance;

    // 下载的视频是否加密保存，与下载配置的下载模式一致
    private boolean downloadMode = true;
    // 整个文件自加密的新格式视频可直接交给播放，不需要videofile.dat
    private boolean selfEncodeEnabled = true;

    public static synchronized PlayerSettings getInstance() {
        if (instance == null) {
            instance = new PlayerSettings();
        }
        return instance;
    }

    public void setDownloadMode(boolean mode) {
        this.downloadMode = mode;
    }

    /**
     * 是否经本地加密服务播放
     */
    public boolean isEncodeMode() {
        return downloadMode;
    }

    public boolean isSelfEncodeEnabled() {
        return selfEncodeEnabled;
    }
}
