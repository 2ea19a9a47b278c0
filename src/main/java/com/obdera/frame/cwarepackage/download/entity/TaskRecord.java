/*
 * Carries one queued video download between the list, the downloader and its record. Callers fill
 * it through setters and read it back through getters, and the class itself does no checking.
 * Every field is null or zero until it is set, so a reader must not assume that any field is
 * present.
 */
package com.obdera.frame.cwarepackage.download.entity;

import com.obdera.frame.cwarepackage.download.bean.Index;

/**
 * 下载队列中的一条任务记录：哪个课件（cwareId）的哪个视频（videoId，即下载记录的键），在列表中的位置
 * （index），从哪里下载（url）。scId is the course (cwId) and pathUrl the courseware package URL.
 */
public class TaskRecord {

    private String pathUrl;
    private String scId;
    private String cwareId;
    /**
     * The setter stores the Index object it is given rather than a copy, so this task shares that
     * object with whoever passed it in.
     */
    private Index index;
    private int docIndex;
    private String videoId;
    private int size;
    private int downloadSize;
    private String name;
    private String url;

    public String getPathUrl() {
        return pathUrl;
    }

    public void setPathUrl(String pathUrl) {
        this.pathUrl = pathUrl;
    }

    public String getScId() {
        return scId;
    }

    public void setScId(String scId) {
        this.scId = scId;
    }

    public String getCwareId() {
        return cwareId;
    }

    public void setCwareId(String cwareId) {
        this.cwareId = cwareId;
    }

    public Index getIndex() {
        return index;
    }

    public void setIndex(Index index) {
        this.index = index;
    }

    public void setDocIndex(int docIndex) {
        this.docIndex = docIndex;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
