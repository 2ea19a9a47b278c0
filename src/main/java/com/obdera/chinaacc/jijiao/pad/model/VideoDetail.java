/*
 * Extends the download framework's CwareInfo with links to the chapter and courseware, a text sort
 * key and the duration. It also records which media was downloaded, the downloaded byte count and
 * whether playback uses the local file.
 */
package com.obdera.chinaacc.jijiao.pad.model;

import com.obdera.frame.cwarepackage.CwareInfo;

/**
 * 章节下的一个视频。CwareInfo 的字段按其本义使用：name 是视频名称，fileName 是视频id（<NodeID>，也是下载记录的
 * videoid），path 是下载保存的目录，status 是下载状态，size 是文件大小。
 */
public class VideoDetail extends CwareInfo {

	private static final long serialVersionUID = 1L;

	/** 章节id */
	private String chapterId;

	/** 课件 cwareid */
	private String cwareId;

	/** 所属课件id（cwId） */
	private String cwId;

	/** 排序 */
	private String sequence;

	/** 时长，秒 */
	private int duration;

	/** 已下载的媒体：-1 无，0 视频，1 音频 */
	private int mediaType = -1;

	/** 已下载的字节数 */
	private int downloadSize;

	/** 1 表示从本地文件播放，0 表示在线播放 */
	private int position;

	private String parentId;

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

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Starts at -1 (nothing downloaded), so a fresh object never reports a video or audio file.
	 */
	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * As an int it holds at most 2147483647 bytes.
	 */
	public int getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}

	/**
	 * Despite the name, this is the local-or-online flag (1 or 0), not a playback position; it
	 * starts at 0.
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
