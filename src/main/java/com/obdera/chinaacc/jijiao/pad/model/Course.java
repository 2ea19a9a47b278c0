/*
 * Holds one province from the region API: its id, title and flags as text, plus the areas under it
 * as MediaFile objects. Each MediaFile has its own provinceId field for the link back. Exam and
 * simulation stay raw strings, so callers compare against the server's values.
 */
package com.obdera.chinaacc.jijiao.pad.model;

import java.io.Serializable;
import java.util.List;

/**
 * 省份（地区接口的 <a>）
 */
public class Course implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 省份id <id> */
	private String provinceId;

	/** 名称 <title> */
	private String name;

	/** <acode> */
	private String code;

	/** <isExam> */
	private String exam;

	/** <isSimulation> */
	private String simulation;

	/** 下属区域 */
	private List<MediaFile> areas;

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getExam() {
		return exam;
	}

	public void setExam(String exam) {
		this.exam = exam;
	}

	public String getSimulation() {
		return simulation;
	}

	public void setSimulation(String simulation) {
		this.simulation = simulation;
	}

	public List<MediaFile> getAreas() {
		return areas;
	}

	/**
	 * Keeps the given list object, not a copy.
	 */
	public void setAreas(List<MediaFile> areas) {
		this.areas = areas;
	}
}
