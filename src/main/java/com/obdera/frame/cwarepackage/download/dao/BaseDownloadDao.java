/*
 * Abstract store of download records, one for each courseware id and video key pair. Subclasses
 * persist records in the app's database. The shown code updates the total size from
 * DownloadTask.fetch, and DownloadQueue holds one instance for the service. updateDownloadUrl is
 * the only method with a default, which does nothing.
 */
package com.obdera.frame.cwarepackage.download.dao;

import android.content.Context;

/**
 * 下载记录：每个下载的视频一条记录，以课件ID（cwareId）和视频键（videoId）为键。子类把记录存入应用的数据库，
 * 下载器、下载队列和下载服务通过本类写入。
 */
public abstract class BaseDownloadDao {

    /**
     * The context is not kept by this class; subclasses use it to open their own database.
     */
    public BaseDownloadDao(Context context) {
    }

    /** 新增下载记录（未下载完成） */
    public abstract void addDownload(String cwareId, String videoId, int mediaType, String uid,
            String saveDir);

    public abstract void deleteDownload(String cwareId, String videoId);

    /** 文件总大小（字节） */
    public abstract void updateSize(String cwareId, String videoId, int size);

    /** 已下载大小（字节） */
    public abstract void updateDownloadSize(String cwareId, String videoId, int downloadSize);

    public abstract void markDownloaded(String cwareId, String videoId);

    public abstract String getDownloadPath(String cwareId, String videoId);

    /**
     * Called when a download stops. The record keeps no URL (a resumed download builds it again),
     * so nothing is stored here unless a subclass keeps one.
     */
    public void updateDownloadUrl(String cwareId, String videoId, String url) {
    }
}
