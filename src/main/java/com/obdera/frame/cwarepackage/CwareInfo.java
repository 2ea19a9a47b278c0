package com.obdera.frame.cwarepackage;

import java.io.Serializable;

/**
 * 课件信息：一个可播放、可下载的课件条目（视频或音频）。
 * <p>
 * fileName is the download key that the download record (course_download.videoid) is stored
 * under; path is the local folder the download is saved in. status: 0 none, 1 downloaded,
 * 3 waiting or downloading, 4 stopped. docIndex is the media chosen for the download: 0 video,
 * 1 audio.
 */
public class CwareInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String fileName;
    private String path;
    private String localPath;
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

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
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
        this.docIndex = docIndex;
    }
}
