/*
 * Serializable description of one courseware item: its name, its video, audio and download
 * addresses, and its download state. fileName is the key for the download record and path is the
 * local save folder. status and docIndex use the codes listed in the class comment, and
 * DownloadHelper reads docIndex's media choice to pick the audio or video address. getLocalPath
 * returns null here, so code that plays local files relies on a subclass overriding it.
 */
package com.obdera.frame.cwarepackage;

import java.io.Serializable;

/**
 * 课件信息：一个可播放、可下载的课件条目（视频或音频）。
 * <p>
 * fileName 是下载记录（course_download.videoid）的键；path 是下载保存的本地目录。status：0 未下载，1 已下载，
 * 3 等待或下载中，4 已暂停。docIndex 是下载所选的媒体：0 视频，1 音频。
 */
public class CwareInfo implements Serializable {

    /**
     * A fixed value keeps serialized instances readable after fields are added, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String fileName;
    private String path;
    private String videoUrl;
    private String audioUrl;
    private String downloadUrl;
    private int size;
    private int status;
    private int docIndex;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** 本地播放地址，由子类给出 */
    public String getLocalPath() {
        // The base class has no local path, so callers get null unless a subclass overrides this.
        return null;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDocIndex() {
        return docIndex;
    }

    public void setDocIndex(int docIndex) {
        // DownloadHelper.getDownloadUrl treats 1 as audio and every other value, not only 0, as
        // video.
        this.docIndex = docIndex;
    }
}
