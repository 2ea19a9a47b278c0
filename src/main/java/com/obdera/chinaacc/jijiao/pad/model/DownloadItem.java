package com.obdera.chinaacc.jijiao.pad.model;

import java.io.Serializable;

/**
 * 一个课件（课程接口的 <courseware>）
 */
public class DownloadItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 所属课程id */
	private String name;

	/** 课件id <id>（cwId） */
	private String chapterId;

	/** <cwareid> */
	private String cwareId;

	/** 课件名称 <name> */
	private String videoId;

	/** <mobileopen>，"1" 为开通 */
	private String fileType;

	/** <pointOpenMode> */
	private String subtitle;

	/** 课件地址 <pathurl> */
	private String fileSize;

	/** 学习秒数 <StudyTime> */
	private String videoUrl;

	/** 已下载视频数 */
	private int sequence;

	/** 视频总数 */
	private int duration;

	/** 最后学习视频的章节id */
	private String path;

	/** 最后学习视频的vid */
	private String md5;

	/** 最后学习视频的名称 */
	private String localPath;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getCwareId() {
		return cwareId;
	}

	public void setCwareId(String cwareId) {
		this.cwareId = cwareId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
}
