/*
 * Describes one courseware of a course. It holds the server fields from the course API: two
 * separate ids, the name, the mobile-open flag, the open mode, the path and the study seconds. It
 * also holds download counts and last-watched video fields that have no API tag. The counts start
 * at 0 and the last-video fields at null until they are set.
 */
package com.obdera.chinaacc.jijiao.pad.model;

import java.io.Serializable;

/**
 * 一个课件（课程接口的 <courseware>）
 */
public class DownloadItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 所属课程id */
	private String courseId;

	/** 课件id <id>（cwId） */
	private String cwId;

	/** <cwareid> */
	private String cwareId;

	/** 课件名称 <name> */
	private String cwareName;

	/** <mobileopen>，"1" 为开通 */
	private String fileType;

	/** <pointOpenMode> */
	private String pointOpenMode;

	/** 课件地址 <pathurl> */
	private String pathUrl;

	/** 学习秒数 <StudyTime> */
	private String studyTime;

	/** 已下载视频数 */
	private int downloadedCount;

	/** 视频总数 */
	private int videoCount;

	/** 最后学习视频的章节id */
	private String lastChapterId;

	/** 最后学习视频的vid */
	private String lastVideoId;

	/** 最后学习视频的名称 */
	private String lastVideoName;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	/**
	 * cwId is the <id> value, the same kind of id that VideoChapter and VideoDetail store as cwId;
	 * getCwareId is the separate <cwareid> value, so the two must not be swapped.
	 */
	public String getCwId() {
		return cwId;
	}

	public void setCwId(String cwId) {
		this.cwId = cwId;
	}

	public String getCwareId() {
		return cwareId;
	}

	public void setCwareId(String cwareId) {
		this.cwareId = cwareId;
	}

	public String getCwareName() {
		return cwareName;
	}

	public void setCwareName(String cwareName) {
		this.cwareName = cwareName;
	}

	/**
	 * Returns the <mobileopen> flag, not a file type; compare it with "1".
	 */
	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getPointOpenMode() {
		return pointOpenMode;
	}

	public void setPointOpenMode(String pointOpenMode) {
		this.pointOpenMode = pointOpenMode;
	}

	public String getPathUrl() {
		return pathUrl;
	}

	public void setPathUrl(String pathUrl) {
		this.pathUrl = pathUrl;
	}

	/**
	 * Study seconds as text; ChapterInfo keeps the int sum of these across its coursewares.
	 */
	public String getStudyTime() {
		return studyTime;
	}

	public void setStudyTime(String studyTime) {
		this.studyTime = studyTime;
	}

	public int getDownloadedCount() {
		return downloadedCount;
	}

	public void setDownloadedCount(int downloadedCount) {
		this.downloadedCount = downloadedCount;
	}

	/**
	 * Together with getDownloadedCount this gives download progress, e.g. 3 of 12 videos. Both are
	 * 0 until set, so divide only when this is non-zero.
	 */
	public int getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}

	public String getLastChapterId() {
		return lastChapterId;
	}

	public void setLastChapterId(String lastChapterId) {
		this.lastChapterId = lastChapterId;
	}

	public String getLastVideoId() {
		return lastVideoId;
	}

	public void setLastVideoId(String lastVideoId) {
		this.lastVideoId = lastVideoId;
	}

	public String getLastVideoName() {
		return lastVideoName;
	}

	public void setLastVideoName(String lastVideoName) {
		this.lastVideoName = lastVideoName;
	}
}
