package com.obdera.chinaacc.jijiao.pad.model;

/**
 * 随堂考试题的一个选项
 */
public class PlaybackProgress {

	/** 选项序号 */
	private int progress;

	/** 选项文字 */
	private String title;

	private String note;

	/** 0 未选，3 已选 */
	private int count;

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
