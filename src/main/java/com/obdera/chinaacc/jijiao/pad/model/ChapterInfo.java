package com.obdera.chinaacc.jijiao.pad.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用户的一门课程（课程接口的 <course>）
 */
public class ChapterInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 课程id <id> */
	private String chapterId;

	/** 课程名称 <name> */
	private String cwareId;

	/** <enddate> */
	private String title;

	/** <candownload> */
	private String subtitle;

	/** <studyMemo> */
	private String coverUrl;

	/** <sid> */
	private String url;

	/** 课件 */
	private List<DownloadItem> downloads;

	/** 课件 StudyTime 之和 */
	private int sequence;

	/** 用户id */
	private String name;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<DownloadItem> getDownloads() {
		return downloads;
	}

	public void setDownloads(List<DownloadItem> downloads) {
		this.downloads = downloads;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
