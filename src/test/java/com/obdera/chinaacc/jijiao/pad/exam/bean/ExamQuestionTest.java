/*
 * Checks how ExamQuestion.setAnswer treats option taps on questions built through its Builder.
 */
package com.obdera.chinaacc.jijiao.pad.exam.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExamQuestionTest {

	static ExamQuestion question(String qid, int type, String optionNum) {
		QuestionBuilder record = new QuestionBuilder();
		record.setQuestionId(qid);
		record.setType(type);
		record.setOptionNum(optionNum);
		return new ExamQuestion.Builder().withQuestion(record, "u1").build();
	}

	@Test
	public void aSecondClickUnselectsAndTrueFalseReadsDuiCuo() {
		ExamQuestion single = question("Q1", 1, "4");
		single.setAnswer(0);
		single.setAnswer(2);
		// Option 0 is replaced by 2 on a single-choice question, and tapping 2 again clears it,
		// leaving an empty answer and state 0.
		single.setAnswer(2);
		assertEquals("", single.getAnswer());
		assertEquals(0, single.getState());

		ExamQuestion judge = question("Q3", 3, "2");
		judge.setAnswer(1);
		assertEquals("错", judge.getAnswer());
	}
}
