/*
 * Carries one login field: its definition from the <Field> element (two attributes and a name) and
 * the value saved for it. The field is tagged with the agentID and user id it belongs to, so saved
 * values can be matched per area and user.
 */
package com.obdera.chinaacc.jijiao.pad.model;

import java.io.Serializable;

/**
 * 登录域（<Field>）及其保存的值
 */
public class Option implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 第一个属性，"2" 表示加密保存的值 */
	private String title;

	/** 第二个属性，排序 */
	private String subtitle;

	/** 域名称 */
	private String content;

	/** 所属 agentID */
	private String type;

	/** 用户id */
	private String code;

	/** 保存的值 */
	private String remark;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Sort order as text; compared as strings "10" comes before "9", so parse it before sorting.
	 */
	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
