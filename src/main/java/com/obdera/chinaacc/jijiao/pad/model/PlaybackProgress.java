/*
 * Holds one answer option of an in-class quiz question: its number, its text, a note and whether
 * it is selected.
 */
package com.obdera.chinaacc.jijiao.pad.model;

/**
 * 随堂考试题的一个选项
 */
public class PlaybackProgress {

	/** 选项序号 */
	private int index;

	/** 选项文字 */
	private String label;

	private String note;

	/** 0 未选，3 已选 */
	private int state;

	public void setIndex(int index) {
		this.index = index;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * A new option starts at 0, the unselected state, because int fields default to 0.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
