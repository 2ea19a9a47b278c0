/*
 * The selected array is the source of truth for a question's answer. setAnswer toggles entries in
 * it, getAnswer turns them into text, and both setAnswer and checkAnswer derive state from that
 * text. The Builder makes a question from a QuestionBuilder record and sizes selected from its
 * option count.
 */
package com.obdera.chinaacc.jijiao.pad.exam.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 考试中的一道题: the question as shown and answered. The answer is kept as the selected options;
 * as text it is the option letters in order ("A", "BD"), or "对"/"错" for a true/false question, and
 * "" while unanswered. State: 0 unanswered, 2 answered, then after grading 3 right, 4 wrong.
 */
public class ExamQuestion implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 题干(HTML) */
	public String content;
	/** 题型: 1 单选, 2 多选, 3 判断 */
	public int type;
	public String typeName;
	/** 答题卡中的分组, one group per type */
	public String groupId;
	/** 在试卷中的位置, from 0 */
	public int index;
	/** 每个选项是否选中 */
	public boolean[] selected;

	private String questionId;
	private int optionCount;
	private int state;
	private String correctAnswer;
	private boolean submitted;
	private boolean showAnswer;

	public String getQuestionId() {
		return questionId;
	}

	public int getType() {
		return type;
	}

	public int getOptionCount() {
		return optionCount;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Toggles the option. A single-choice or true/false question keeps at most one option
	 * selected.
	 */
	public void setAnswer(int option) {
		// The new value is taken before clearing, so tapping an already chosen single-choice
		// option clears it. Example: type 1 with option 1 selected, setAnswer(1) gives select
		// false, the fill clears all, the answer is "" and the state is 0.
		boolean select = !selected[option];
		// Only type 2 keeps other selections; every other type, including an unknown one, behaves
		// as single choice.
		if (type != 2) {
			Arrays.fill(selected, false);
		}
		selected[option] = select;
		// This never sets 3 or 4, so changing an answer after grading puts the state back to 2 or
		// 0.
		state = getAnswer().length() > 0 ? 2 : 0;
	}

	public String getAnswer() {
		StringBuilder answer = new StringBuilder();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				// Option i becomes the letter 'A' + i: on a multiple-choice question, selected
				// {false, true, false, true} gives "BD". For type 3, index 0 is 对 and any other
				// index is 错.
				answer.append(type == 3 ? (i == 0 ? "对" : "错") : String.valueOf((char) ('A' + i)));
			}
		}
		return answer.toString();
	}

	public String getUserAnswer() {
		return getAnswer();
	}

	public String getCorrectAnswer() {
		return correctAnswer;
	}

	/**
	 * Keeps the right answer and grades the question against it: 0 unanswered, 3 right, 4 wrong.
	 */
	public int checkAnswer(String rightAnswer) {
		// The comparison is exact, so a right answer sent as "DB" or "B,D" grades "BD" as wrong.
		correctAnswer = rightAnswer;
		String answer = getAnswer();
		if (answer.length() == 0) {
			state = 0;
		} else {
			state = answer.equals(rightAnswer) ? 3 : 4;
		}
		return state;
	}

	public int getState() {
		return state;
	}

	public int getStatus() {
		return state;
	}

	public int getAnswerStatus() {
		return state;
	}

	public void setSubmitted(boolean submitted) {
		this.submitted = submitted;
	}

	public void setShowAnswer(boolean showAnswer) {
		this.showAnswer = showAnswer;
	}

	/** Makes a question from a stored or downloaded question record. */
	public static class Builder {
		/**
		 * build reads this record, so withQuestion or setQuestion must be called before build.
		 */
		private QuestionBuilder question;
		private int index;

		/** The user id is not used for the question itself. */
		public Builder withQuestion(QuestionBuilder question, String userId) {
			this.question = question;
			return this;
		}

		public Builder setQuestion(QuestionBuilder question, String userId) {
			return withQuestion(question, userId);
		}

		public Builder setIndex(int index) {
			this.index = index;
			return this;
		}

		public ExamQuestion build() {
			ExamQuestion eq = new ExamQuestion();
			eq.questionId = question.getQuestionId();
			eq.content = question.getContent();
			eq.type = question.getQuesTypeId();
			// An unknown type gets an empty typeName, but its groupId is still the number, so it
			// forms its own group.
			eq.typeName = eq.type == 1 ? "单选题" : eq.type == 2 ? "多选题" : eq.type == 3 ? "判断题" : "";
			eq.groupId = String.valueOf(eq.type);
			eq.index = index;
			// A null or non-numeric optNum makes Integer.parseInt throw. All options start
			// unselected, so a new question is unanswered with state 0.
			eq.optionCount = Integer.parseInt(question.getOptNum());
			eq.selected = new boolean[eq.optionCount];
			return eq;
		}
	}
}
