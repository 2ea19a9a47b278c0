/*
 * Answer-card section holding the questions of one type, tagged with a group id and titled from
 * its first question.
 */
package com.obdera.chinaacc.jijiao.pad.exam.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 答题卡中的一组题 (one question type); its title is the type name of its questions.
 */
public class QuestionGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private String groupId;
	private List<ExamQuestion> questions;

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public List<ExamQuestion> getQuestions() {
		return questions;
	}

	public void setQuestions(List<ExamQuestion> questions) {
		this.questions = questions;
	}

	/**
	 * Takes the first question's typeName, for example 多选题, so the list must be non-null and
	 * non-empty when the title is read.
	 */
	public String getTitle() {
		return questions.get(0).typeName;
	}
}
