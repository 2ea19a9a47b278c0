/*
 * Summary of one graded attempt: the question counts by outcome, the formatted rate and time, the
 * numeric score and maximum, and flags for the exam kind and answer review. Getter and setter
 * names differ (getTotalNum for setTotalCount, getCorrectNum for setRightCount, getUndoNum for
 * setEmptyCount, getMaxScore for setFullMarks, getExamName for setExamTitle), but each pair shares
 * one field.
 */
package com.obdera.chinaacc.jijiao.pad.exam.bean;

import java.io.Serializable;

/**
 * The exam result: what the graded upload gives back, passed on as the extra "result" and stored
 * in the history.
 */
public class ExamResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private int totalCount;
	private int rightCount;
	private int wrongCount;
	private int emptyCount;
	/** e.g. "85.0%" */
	private String correctRate;
	/** 用时, e.g. "25:03" */
	private String costTime;
	/** -1 表示服务器拒绝, see message */
	private float score;
	private float fullMarks;
	/** 1 正式考试, 0 模拟考试 */
	private int type;
	private String examTitle;
	/** true when every question was graded, so the answers can be shown */
	private boolean finished;
	private String message;

	/**
	 * Nothing here checks that the right, wrong and empty counts add up to the total; whoever
	 * fills the result keeps them consistent.
	 */
	public int getTotalNum() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getCorrectNum() {
		return rightCount;
	}

	public void setRightCount(int rightCount) {
		this.rightCount = rightCount;
	}

	public int getWrongNum() {
		return wrongCount;
	}

	public void setWrongCount(int wrongCount) {
		this.wrongCount = wrongCount;
	}

	public int getUndoNum() {
		return emptyCount;
	}

	public void setEmptyCount(int emptyCount) {
		this.emptyCount = emptyCount;
	}

	public String getCorrectRate() {
		return correctRate;
	}

	public void setCorrectRate(String correctRate) {
		this.correctRate = correctRate;
	}

	public String getCostTime() {
		return costTime;
	}

	public void setCostTime(String costTime) {
		this.costTime = costTime;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public float getMaxScore() {
		return fullMarks;
	}

	public void setFullMarks(float fullMarks) {
		this.fullMarks = fullMarks;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getExamName() {
		return examTitle;
	}

	public void setExamTitle(String examTitle) {
		this.examTitle = examTitle;
	}

	/**
	 * Reads finished, which is written through setFinished.
	 */
	public boolean isAnswerVisible() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** 60 分及格, as the result text says */
	public boolean isPassed() {
		// The threshold is fixed and does not depend on fullMarks: a score of 59.5 fails and 60
		// passes, and a rejected upload with score -1 never counts as passed.
		return score >= 60;
	}
}
