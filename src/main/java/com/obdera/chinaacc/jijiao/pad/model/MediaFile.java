/*
 * Holds one area under a province from the region API. Its areaId is the id of the selected area
 * that AppPreferences keeps as agentId, and provinceId links it back to its Course. Flags and
 * codes stay as the server's strings.
 */
package com.obdera.chinaacc.jijiao.pad.model;

import java.io.Serializable;

/**
 * 区域（地区接口的 <aShow>）
 */
public class MediaFile implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 区域id <id>，即登录后的 agentID */
	private String areaId;

	/** 名称 <title> */
	private String name;

	/** <acode> */
	private String code;

	/** <isExam> */
	private String exam;

	/** <isSimulation> */
	private String simulation;

	/** 所属省份id */
	private String provinceId;

	/**
	 * Returns the value to pass to AppPreferences.setAgentId when this area is the one chosen.
	 */
	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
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

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}
}
