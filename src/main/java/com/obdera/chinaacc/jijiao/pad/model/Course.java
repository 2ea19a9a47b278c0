package com.obdera.chinaacc.jijiao.pad.model;

import java.io.Serializable;
import java.util.List;

/**
 * 省份（地区接口的 <a>）
 */
public class Course implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 省份id <id> */
	private String courseId;

	/** 名称 <title> */
	private String courseName;

	/** <acode> */
	private String cover;

	/** <isExam> */
	private String description;

	/** <isSimulation> */
	private String status;

	/** 下属区域 */
	private List<MediaFile> videos;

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

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<MediaFile> getVideos() {
		return videos;
	}

	public void setVideos(List<MediaFile> videos) {
		this.videos = videos;
	}
}
