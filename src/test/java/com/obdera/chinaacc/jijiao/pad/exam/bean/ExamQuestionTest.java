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
	public void clicksSelectOneOptionOrSeveral() {
		ExamQuestion single = question("Q1", 1, "4");
		single.setAnswer(0);
		single.setAnswer(2);
		assertEquals("C", single.getAnswer());
		assertEquals(2, single.getState());
		single.setAnswer(2);
		assertEquals("", single.getAnswer());
		assertEquals(0, single.getState());

		ExamQuestion multiple = question("Q2", 2, "4");
		multiple.setAnswer(3);
		multiple.setAnswer(0);
		assertEquals("AD", multiple.getAnswer());

		ExamQuestion judge = question("Q3", 3, "2");
		judge.setAnswer(1);
		assertEquals("错", judge.getAnswer());
	}

	@Test
	public void gradingMarksRightWrongAndUnanswered() {
		ExamQuestion right = question("Q1", 2, "4");
		right.setAnswer(1);
		right.setAnswer(3);
		assertEquals(3, right.checkAnswer("BD"));
		ExamQuestion wrong = question("Q2", 2, "4");
		wrong.setAnswer(1);
		assertEquals(4, wrong.checkAnswer("BD"));
		assertEquals(4, wrong.getAnswerStatus());
		ExamQuestion empty = question("Q3", 1, "4");
		assertEquals(0, empty.checkAnswer("A"));
		assertEquals("A", empty.getCorrectAnswer());
	}
}
