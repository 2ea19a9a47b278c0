/*
 * Groups the videos of one courseware chapter: the chapter's id, name, owning cwId and text sort
 * key, plus its list of VideoDetail.
 */
package com.obdera.chinaacc.jijiao.pad.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课件的一个章节
 */
public class VideoChapter implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 章节id */
	private String chapterId;

	/** 章节名称 */
	private String chapterName;

	/** 所属课件id（cwId） */
	private String cwId;

	/** 排序 */
	private String sequence;

	/** 章节下的视频 */
	private ArrayList<VideoDetail> videos;

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getCwId() {
		return cwId;
	}

	public void setCwId(String cwId) {
		this.cwId = cwId;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	/**
	 * Returns the stored ArrayList itself, null until setVideos is called; each VideoDetail has
	 * its own chapterId and cwId fields for the same link.
	 */
	public ArrayList<VideoDetail> getVideos() {
		return videos;
	}

	public void setVideos(ArrayList<VideoDetail> videos) {
		this.videos = videos;
	}
}
