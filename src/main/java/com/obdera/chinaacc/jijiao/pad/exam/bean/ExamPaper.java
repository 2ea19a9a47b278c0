/*
 * Serializable holder for one exam paper's server fields, all kept as text. Each field has one
 * setter and one or more getters that return the same value under the names different screens use,
 * so changing a field changes all of its aliases together. Being Serializable, it can be passed
 * between screens as the ExamPaper argument.
 */
package com.obdera.chinaacc.jijiao.pad.exam.bean;

import java.io.Serializable;

/**
 * 试卷: one "exam" element of the paper list and one row of QZ_EXAM_PAPER. Every value is the text
 * the server sent. The screens read some fields under other names; those getters return the same
 * field.
 */
public class ExamPaper implements Serializable {
	/**
	 * A fixed serial version lets stored or passed papers still deserialize after compatible
	 * changes, such as adding a field.
	 */
	private static final long serialVersionUID = 1L;

	private String examId;
	private String title;
	/** "0" 表示不能考试 */
	private String canExam;
	/** 考试时长(分钟) */
	private String totalTime;
	/**
	 * Extra text about the paper; getHintText returns the same value.
	 */
	private String moreInfo;
	/** "正式考试" 或模拟考试 */
	private String examType;
	/** 总考试次数 */
	private String examMaxNum;
	/** 已考次数 */
	private String userExamNum;
	/** 考试说明(HTML) */
	private String description;
	/** "1" 表示有未完成的答题记录 */
	private String hasRecord;

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * getName, getPaperName and getSubjectName all return the title; no separate name field
	 * exists.
	 */
	public String getName() {
		return title;
	}

	public String getPaperName() {
		return title;
	}

	public String getSubjectName() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCanExam() {
		return canExam;
	}

	/**
	 * getIsCanExam and getStatus both return the can-exam flag; getStatus is not a separate status
	 * field.
	 */
	public String getIsCanExam() {
		return canExam;
	}

	public String getStatus() {
		return canExam;
	}

	public void setCanExam(String canExam) {
		this.canExam = canExam;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public String getExamTotalTime() {
		return totalTime;
	}

	/**
	 * getLimitTime returns the same minute count as getTotalTime, still as text, so callers parse
	 * it themselves.
	 */
	public String getLimitTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public String getMoreInfo() {
		return moreInfo;
	}

	public String getHintText() {
		return moreInfo;
	}

	public void setMoreInfo(String moreInfo) {
		this.moreInfo = moreInfo;
	}

	public String getExamType() {
		return examType;
	}

	public void setExamType(String examType) {
		this.examType = examType;
	}

	public String getExamMaxNum() {
		return examMaxNum;
	}

	/**
	 * getTotalTimes is the maximum number of attempts, not a duration.
	 */
	public String getTotalTimes() {
		return examMaxNum;
	}

	public void setExamMaxNum(String examMaxNum) {
		this.examMaxNum = examMaxNum;
	}

	public String getUserExamNum() {
		return userExamNum;
	}

	public String getUsedTimes() {
		return userExamNum;
	}

	/**
	 * getUsedTimes and getTimes both give the number of attempts already used.
	 */
	public String getTimes() {
		return userExamNum;
	}

	public void setUserExamNum(String userExamNum) {
		this.userExamNum = userExamNum;
	}

	public String getDescription() {
		return description;
	}

	public String getExamShuoming() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * getIsContinue reads hasRecord, which is written through setHasRecord; there is no
	 * setIsContinue.
	 */
	public String getIsContinue() {
		return hasRecord;
	}

	public void setHasRecord(String hasRecord) {
		this.hasRecord = hasRecord;
	}
}
