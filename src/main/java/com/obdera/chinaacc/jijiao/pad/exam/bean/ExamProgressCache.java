/*
 * Snapshot of an unfinished exam that keeps the question list, the page index shown last and the
 * elapsed time together, so one serialized object restores the whole attempt.
 */
package com.obdera.chinaacc.jijiao.pad.exam.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 未完成考试的答题记录: the questions with their answers, the page shown last and the time spent so
 * far. Written to a file by SerializedFileCache and passed on as the extra "QuestionBeanCache".
 */
public class ExamProgressCache implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Declared as ArrayList, a Serializable type, so the whole snapshot can be serialized. Each
	 * question carries its own selected options, so the answers come back with the list.
	 */
	private ArrayList<ExamQuestion> questions;
	/**
	 * Index into questions of the page to reopen.
	 */
	private int position;
	/** 已用时间(毫秒) */
	private long costTime;

	public ArrayList<ExamQuestion> getQuestions() {
		return questions;
	}

	public void setQuestions(ArrayList<ExamQuestion> questions) {
		this.questions = questions;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public long getCostTime() {
		return costTime;
	}

	public void setCostTime(long costTime) {
		this.costTime = costTime;
	}
}
