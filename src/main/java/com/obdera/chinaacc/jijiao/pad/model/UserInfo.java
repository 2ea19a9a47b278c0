/*
 * Holds one in-class quiz question of a knowledge point as parsed from a <record>. It carries the
 * point title and number, the forum id, the question id and type, the stem, the answer, the
 * explanation and the option count. Every value stays as the server's string, the option count
 * included.
 */
package com.obdera.chinaacc.jijiao.pad.model;

/**
 * 知识点的一道随堂考试题（<record>）
 */
public class UserInfo {

	/** <PointTitle> */
	private String pointTitle;

	/** <ForumID> */
	private String forumId;

	/** <PointNum> */
	private String pointNum;

	/** 试题id <TID> */
	private String questionId;

	/** 题型 <TClass> */
	private String questionType;

	/** 题干 <TContent> */
	private String content;

	/** 答案 <TAnswer> */
	private String answer;

	/** 解析 <TAnaly> */
	private String analysis;

	/** 选项数 <TSelNum> */
	private String optionCount;

	public String getPointTitle() {
		return pointTitle;
	}

	public void setPointTitle(String pointTitle) {
		this.pointTitle = pointTitle;
	}

	public String getForumId() {
		return forumId;
	}

	public void setForumId(String forumId) {
		this.forumId = forumId;
	}

	public String getPointNum() {
		return pointNum;
	}

	public void setPointNum(String pointNum) {
		this.pointNum = pointNum;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getQuestionType() {
		return questionType;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Stored exactly as received; this class does not interpret the answer format, so comparing it
	 * with chosen options depends on the server's format.
	 */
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

	/**
	 * A count as text; parse it before using it as a number.
	 */
	public String getOptionCount() {
		return optionCount;
	}

	public void setOptionCount(String optionCount) {
		this.optionCount = optionCount;
	}
}
