package com.obdera.chinaacc.jijiao.pad.model;

import java.io.Serializable;
import java.util.List;

/**
 * 登录方式（登录方式接口的 <xtype>）
 */
public class CourseDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	/** <loginTypeID> */
	private String courseId;

	/** <agentID> */
	private String title;

	/** <typename> */
	private String subject;

	/** 登录地址 <loginurl> */
	private String summary;

	/** <loginmemo> */
	private String coverUrl;

	/** 锁屏秒数 <LockScreenSecond> */
	private String teacher;

	/** <StudyMemo> */
	private String remark;

	/** 登录域 */
	private List<Option> options;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<Option> getOptions() {
		return options;
	}

	public void setOptions(List<Option> options) {
		this.options = options;
	}
}
