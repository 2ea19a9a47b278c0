/*
 * Holds one of the user's courses as the course API returned it, together with its coursewares as
 * DownloadItem objects and the owning user id. It is Serializable so it can be passed or stored
 * whole.
 */
package com.obdera.chinaacc.jijiao.pad.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用户的一门课程（课程接口的 <course>）
 */
public class ChapterInfo implements Serializable {

	/**
	 * Fixed at 1 so serialized instances stay readable after compatible field changes; changing it
	 * makes previously serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/** 课程id <id> */
	private String courseId;

	/** 课程名称 <name> */
	private String courseName;

	/** <enddate> */
	private String title;

	/** <candownload> */
	private String canDownload;

	/** <studyMemo> */
	private String studyMemo;

	/** <sid> */
	private String sid;

	/** 课件 */
	private List<DownloadItem> cwares;

	/** 课件 StudyTime 之和 */
	private int studyTime;

	/** 用户id */
	private String userId;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	/**
	 * Returns the <enddate> text, not a name; the course name comes from getCourseName.
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCanDownload(String canDownload) {
		this.canDownload = canDownload;
	}

	public String getStudyMemo() {
		return studyMemo;
	}

	public void setStudyMemo(String studyMemo) {
		this.studyMemo = studyMemo;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public List<DownloadItem> getCwares() {
		return cwares;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up here.
	 */
	public void setCwares(List<DownloadItem> cwares) {
		this.cwares = cwares;
	}

	public void setStudyTime(int studyTime) {
		this.studyTime = studyTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
