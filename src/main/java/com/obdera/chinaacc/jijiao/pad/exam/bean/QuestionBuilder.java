/*
 * Plain data for one question: the type is an int and the score a float, every other value is
 * text. ExamQuestion.Builder reads the id, content, type and optNum from it to make an answerable
 * question. setType and setQuesTypeId write the same field, as do setOptNum and setOptionNum, and
 * setExamId fills paperId.
 */
package com.obdera.chinaacc.jijiao.pad.exam.bean;

import java.io.Serializable;

/**
 * One question record: one "Question" element of the paper content and one row of qz_question. The parser and
 * the database write some fields under other names; those setters write the same field.
 */
public class QuestionBuilder implements Serializable {
	private static final long serialVersionUID = 1L;

	private String questionId;
	/** 题型: 1 单选, 2 多选, 3 判断 */
	private int quesTypeId;
	/**
	 * Points for the question, held as a float to match the REAL score column of qz_question.
	 */
	private float score;
	private String content;
	/** 选项个数 */
	private String optNum;
	/** 所属试卷 examID */
	private String paperId;
	private String answer;
	private String analysis;
	private String parentId;
	private String quesViewType;
	private String limitMinute;
	private String createTime;
	private String lecture;
	private String status;
	private String splitScore;
	private String creator;
	private String modifyStatus;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public int getQuesTypeId() {
		return quesTypeId;
	}

	public void setQuesTypeId(int quesTypeId) {
		this.quesTypeId = quesTypeId;
	}

	/**
	 * Writes the same field as setQuesTypeId; the value decides whether ExamQuestion allows one
	 * option (1, 3) or several (2).
	 */
	public void setType(int quesTypeId) {
		this.quesTypeId = quesTypeId;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Kept as text, but ExamQuestion.Builder parses it with Integer.parseInt, so it must be a
	 * plain decimal count such as "4".
	 */
	public String getOptNum() {
		return optNum;
	}

	public void setOptNum(String optNum) {
		this.optNum = optNum;
	}

	public void setOptionNum(String optNum) {
		this.optNum = optNum;
	}

	public String getPaperId() {
		return paperId;
	}

	/**
	 * Writes paperId, the examID of the paper the question belongs to, which is read back through
	 * getPaperId.
	 */
	public void setExamId(String paperId) {
		this.paperId = paperId;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getQuesViewType() {
		return quesViewType;
	}

	public void setQuesViewType(String quesViewType) {
		this.quesViewType = quesViewType;
	}

	public String getLimitMinute() {
		return limitMinute;
	}

	public void setLimitMinute(String limitMinute) {
		this.limitMinute = limitMinute;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getLecture() {
		return lecture;
	}

	public String getStatus() {
		return status;
	}

	public String getSplitScore() {
		return splitScore;
	}

	public String getCreator() {
		return creator;
	}

	public String getModifyStatus() {
		return modifyStatus;
	}
}
