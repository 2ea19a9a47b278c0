/*
 * Drives ExamRecorder without a network by handing server replies straight to its
 * ResponseListener. It then reads the ExamResult its listener receives and the history rows in
 * ExamDao. setUp opens the database through DbHelper and builds three questions shared by all the
 * tests, and the last test checks the upload body that ExamUploadRequest builds from the same
 * list.
 */
package com.obdera.chinaacc.jijiao.pad.exam.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obdera.chinaacc.jijiao.pad.db.SchemaUpgrader;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamPaper;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamQuestion;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamRecord;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamResult;
import com.obdera.chinaacc.jijiao.pad.exam.bean.QuestionBuilder;
import com.obdera.chinaacc.jijiao.pad.exam.dao.ExamDao;
import com.obdera.frame.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExamRecorderTest {
	private Application app;
	private List<ExamQuestion> questions = new ArrayList<ExamQuestion>();
	private ExamResult result;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		DbHelper.init(new SchemaUpgrader(app));
		// Q1 answered B, Q2 answered AC, Q3 left unanswered
		questions.add(question("Q1", 1, 1));
		questions.add(question("Q2", 2, 0));
		// On the multiple-choice Q2 a second option adds to the first, so options 0 and 2 make AC.
		questions.get(1).setAnswer(2);
		questions.add(question("Q3", 3, -1));
	}

	/**
	 * option is the index of the tapped option, or negative to leave the question unanswered;
	 * true/false questions get two options and the rest get four.
	 */
	private static ExamQuestion question(String qid, int type, int option) {
		QuestionBuilder record = new QuestionBuilder();
		record.setQuestionId(qid);
		record.setType(type);
		record.setOptionNum(type == 3 ? "2" : "4");
		ExamQuestion question = new ExamQuestion.Builder().withQuestion(record, "u1").build();
		if (option >= 0) {
			question.setAnswer(option);
		}
		return question;
	}

	private void answer(String xml) {
		ExamPaper paper = new ExamPaper();
		paper.setExamId("E1");
		paper.setTitle("模拟卷一");
		ExamRecorder recorder = new ExamRecorder(app, "u1", "S1", "A1", paper, questions, "12:34", 0);
		recorder.setResultListener(new ExamRecorder.ResultListener() {
			@Override
			public void onResult(ExamResult r, boolean success) {
				result = r;
			}
		});
		// ResponseListener is an inner class, so it is created on this recorder and reports
		// through the listener set above.
		recorder.new ResponseListener().onResponse(xml);
	}

	@Test
	public void gradedSubmissionMarksEachQuestionAndGoesIntoTheHistory() {
		// Right answers come as id,answer pairs split by $. Q1 matches B (state 3), Q2's AC
		// differs from AD (state 4) and Q3 had no answer. The rate 40.0% is UserScore 40 over
		// FullMarks 100.
		answer("<ret><UserScore>40</UserScore><FullMarks>100</FullMarks><Msg></Msg>"
				+ "<RightAnswer>Q1,B$Q2,AD$Q3,对</RightAnswer></ret>");
		assertEquals(1, result.getCorrectNum());
		assertEquals(1, result.getWrongNum());
		assertEquals(1, result.getUndoNum());
		assertEquals("40.0%", result.getCorrectRate());
		assertEquals("12:34", result.getCostTime());
		assertTrue(result.isAnswerVisible());
		assertEquals(3, questions.get(0).getState());
		assertEquals(4, questions.get(1).getState());
		assertEquals("对", questions.get(2).getCorrectAnswer());

		List<ExamRecord> records = ExamDao.queryRecords("u1", "S1");
		assertEquals(1, records.size());
		assertEquals("12:34", records.get(0).getCostTime());
		assertEquals("模拟卷一", records.get(0).getExamName());
		assertEquals(0, records.get(0).getType());
	}

	@Test
	public void refusedSubmissionShowsTheMessageAndIsNotStored() {
		// A negative UserScore marks a refused paper: its Msg reaches the result and no history
		// row is written.
		answer("<ret><UserScore>-1</UserScore><Msg>考试次数已用完</Msg><RightAnswer></RightAnswer></ret>");
		assertEquals("考试次数已用完", result.getMessage());
		assertEquals(0, ExamDao.queryRecords("u1", "S1").size());
	}

	@Test
	public void uploadXmlHoldsEveryQuestionWithUnansweredOnesEmpty() throws Exception {
		// Only the body is built here, so both constructor arguments are null.
		ExamUploadRequest request = new ExamUploadRequest(null, null);
		request.prepareBody("u1", "A1", "E1", questions, app);
		String xml = new String(request.getBody(), "UTF-8");
		assertTrue(xml, xml.contains("<examID>E1</examID><agentID>A1</agentID><Uid>u1</Uid>"
				+ "<Question><QID>Q1</QID><QAnswer>B</QAnswer></Question>"
				+ "<Question><QID>Q2</QID><QAnswer>AC</QAnswer></Question>"
				+ "<Question><QID>Q3</QID><QAnswer></QAnswer></Question></ret>"));
	}
}
