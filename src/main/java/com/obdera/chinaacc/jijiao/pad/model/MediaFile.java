package com.obdera.chinaacc.jijiao.pad.model;

import java.io.Serializable;

/**
 * 区域（地区接口的 <aShow>）
 */
public class MediaFile implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 区域id <id>，即登录后的 agentID */
	private String name;

	/** 名称 <title> */
	private String url;

	/** <acode> */
	private String format;

	/** <isExam> */
	private String checksum;

	/** <isSimulation> */
	private String version;

	/** 所属省份id */
	private String size;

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

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
