/*
 * Describes one login type from the login-type API: where to log in (loginUrl), which agentID it
 * belongs to, the screen-lock delay, and the login fields to fill in as a list of Option. All
 * scalar values are kept as the server's strings.
 */
package com.obdera.chinaacc.jijiao.pad.model;

import java.io.Serializable;
import java.util.List;

/**
 * 登录方式（登录方式接口的 <xtype>）
 */
public class CourseDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	/** <loginTypeID> */
	private String loginTypeId;

	/** <agentID> */
	private String agentId;

	/** <typename> */
	private String typeName;

	/** 登录地址 <loginurl> */
	private String loginUrl;

	/** <loginmemo> */
	private String loginMemo;

	/** 锁屏秒数 <LockScreenSecond> */
	private String lockScreenSecond;

	/** <StudyMemo> */
	private String studyMemo;

	/** 登录域 */
	private List<Option> options;

	public String getLoginTypeId() {
		return loginTypeId;
	}

	public void setLoginTypeId(String loginTypeId) {
		this.loginTypeId = loginTypeId;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getLoginMemo() {
		return loginMemo;
	}

	public void setLoginMemo(String loginMemo) {
		this.loginMemo = loginMemo;
	}

	/**
	 * Seconds as text, so callers must parse it; it stays null until setLockScreenSecond is
	 * called.
	 */
	public String getLockScreenSecond() {
		return lockScreenSecond;
	}

	public void setLockScreenSecond(String lockScreenSecond) {
		this.lockScreenSecond = lockScreenSecond;
	}

	public String getStudyMemo() {
		return studyMemo;
	}

	public void setStudyMemo(String studyMemo) {
		this.studyMemo = studyMemo;
	}

	/**
	 * Returns the stored list itself, so edits by the caller change this login type's fields; null
	 * until setOptions is called.
	 */
	public List<Option> getOptions() {
		return options;
	}

	public void setOptions(List<Option> options) {
		this.options = options;
	}
}
