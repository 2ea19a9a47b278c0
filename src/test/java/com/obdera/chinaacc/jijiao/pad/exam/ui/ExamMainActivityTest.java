/*
 * Runs ExamMainActivity started from the exam tab the way the system would, tapping options and
 * answer-card cells through ExamTab and moving the main looper's clock to drive the exam timer.
 * The first test quits a mock exam part-way and resumes it from the progress cache. The second
 * submits an official paper and checks the graded result handed on and the history row.
 */
package com.obdera.chinaacc.jijiao.pad.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamProgressCache;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamQuestion;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamResult;
import com.obdera.chinaacc.jijiao.pad.exam.dao.ExamDao;
import com.obdera.chinaacc.jijiao.pad.exam.util.SerializedFileCache;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExamMainActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.openDatabase();
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the positive button of the dialog now shown and gives its message. */
	private static String confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = text(dialog.getWindow().getDecorView(), R.id.tv_message);
		dialog.findViewById(R.id.tv_positive).performClick();
		return message;
	}

	@Test
	public void answersMoveOnAndAQuitExamGoesOnAtItsQuestionUntilTheTimeIsUp() throws Exception {
		ExamTab tab = new ExamTab();
		tab.openPaper(false);
		ActivityController<ExamMainActivity> exam = tab.start();
		View screen = exam.get().getWindow().getDecorView();
		// Answering the single-choice first question moves on by itself, while the two taps on the
		// multiple-choice second question leave it in place.
		ExamTab.tap(exam.get(), 0, 1);
		assertEquals("多选题", text(screen, R.id.tv_ques_type));
		ExamTab.tap(exam.get(), 1, 3);
		ExamTab.tap(exam.get(), 1, 0);
		assertEquals("多选题", text(screen, R.id.tv_ques_type));
		assertEquals("已做 : 2", text(screen, R.id.tv_already_do_num));
		ExamTab.tapCard(exam.get(), 2, 0);
		assertEquals("判断题", text(screen, R.id.tv_ques_type));
		// 601 s of exam time pass before quitting, and both the resumed timer and the cached cost
		// time reflect them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
		exam.get().findViewById(R.id.backButton).performClick();
		assertEquals("真的要停止做题吗？", confirm());
		assertTrue(exam.get().isFinishing());
		tab.back();
		exam.pause().stop().destroy();
		// With saved progress, the start button offers to continue.
		assertEquals("继续考试", tab.text(R.id.tv_start));

		exam = tab.start();
		// The 30-minute limit less the 10:01 already spent leaves 19:59.
		assertEquals("19:59", text(exam.get().getWindow().getDecorView(), R.id.examtimeTextView));
		exam.get().getExamQuestionFragment().saveProgress();
		// The cache is keyed by member and paper. Position 2 is the true/false question the card
		// jumped to, and 601000 ms divides to 10 whole minutes.
		ExamProgressCache saved = new SerializedFileCache("10001", "301", exam.get()).load();
		assertEquals(2, saved.getPosition());
		assertEquals(10, saved.getCostTime() / 60000);
		assertEquals("B", saved.getQuestions().get(0).getAnswer());
		assertEquals("AD", saved.getQuestions().get(1).getAnswer());
		// the 20 minutes left run out
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
		assertEquals("考试时间已经结束，请交卷！", confirm());
		// The result travels in the intent for the next screen and is read back after a parcel
		// round trip.
		ExamResult result = (ExamResult) ExamTab.started(exam.get()).getSerializableExtra("result");
		assertEquals("29", result.getCostTime().substring(0, 2));
	}

	@Test
	public void submittedPaperIsGradedQuestionByQuestionAndKeptInTheHistory() throws Exception {
		ExamTab tab = new ExamTab();
		tab.openPaper(true);
		ActivityController<ExamMainActivity> exam = tab.start();
		// Only the first question is answered, with option C; the rest are submitted empty.
		ExamTab.tap(exam.get(), 0, 2);
		exam.get().findViewById(R.id.btn_commit).performClick();
		Intent shown = ExamTab.started(exam.get());
		assertTrue(exam.get().isFinishing());
		ExamResult result = (ExamResult) shown.getSerializableExtra("result");
		assertEquals(50f, result.getScore(), 0);
		assertEquals(100f, result.getMaxScore(), 0);
		List<?> questions = (List<?>) shown.getSerializableExtra("questions");
		assertEquals(3, ((ExamQuestion) questions.get(0)).getState());
		assertEquals(0, ((ExamQuestion) questions.get(1)).getState());
		assertEquals("错", ((ExamQuestion) questions.get(1)).getCorrectAnswer());
		// The history keeps the score as text with one decimal.
		assertEquals("50.0", ExamDao.queryRecords("10001", "S2015").get(0).getScore());
	}
}
