/*
 * Display holder for one past attempt. Score, rate and time are kept as already formatted text,
 * while type stays numeric so the list can tell the exam kind apart. getTime returns the value
 * written by setCreateTime.
 */
package com.obdera.chinaacc.jijiao.pad.exam.bean;

import java.io.Serializable;

/**
 * 考试记录: one row of the local history qz_question_record, as the records list shows it.
 */
public class ExamRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	private String score;
	private String correctRate;
	private String costTime;
	/** 1 正式考试, else 模拟考试 */
	private int type;
	/** already relative, e.g. "3天前" */
	private String createTime;
	private String examName;

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns the stored createTime text unchanged; no date arithmetic happens here.
	 */
	public String getTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}
}
