/*
 * Takes the last official attempt through to ExamResultActivity and the screens it leads to: the
 * score summary, the exam description panel, and the answer review opened from the answer card.
 * Each next screen is built from the intent the previous one started, passed through a Parcel by
 * ExamTab.started.
 */
package com.obdera.chinaacc.jijiao.pad.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExamResultActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.openDatabase();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	@Test
	public void lastAttemptShowsItsScoreAndEachAnswerWithTheRightOne() throws Exception {
		// One attempt used elsewhere leaves one of the two.
		ExamTab.attemptElsewhere("302");
		ExamTab tab = new ExamTab();
		tab.openPaper(true);
		assertEquals("您还有 1 次考试机会", tab.text(R.id.tv_description));
		ActivityController<ExamMainActivity> exam = tab.start();
		// The right answers are C for the first question and 错 for the true/false second one.
		// Option A on the first and option 1 on the second therefore give one right and one wrong,
		// hence 50.0%.
		ExamTab.tap(exam.get(), 0, 0);
		ExamTab.tap(exam.get(), 1, 1);
		// the last question answered, the paper is complete: the prompt submits it
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("已经最后一题了，是否交卷？", text(prompt.getWindow().getDecorView(), R.id.tv_message));
		prompt.findViewById(R.id.tv_positive).performClick();
		Activity result = Robolectric.buildActivity(ExamResultActivity.class, ExamTab.started(exam.get()))
				.setup().get();
		assertEquals("50.0%", text(result, R.id.tv_correct_rate));
		assertEquals("2", text(result, R.id.tv_total_num));
		assertEquals("1", text(result, R.id.tv_correct_num));
		assertEquals("1", text(result, R.id.tv_wrong_num));
		assertEquals("未通过考试，继续努力吧！请查看考试说明，重新报名或学习", text(result, R.id.tv_result_desc));
		assertEquals("错误: 1", text(result, R.id.tv_already_do_num));

		result.findViewById(R.id.ll_exam_explain).performClick();
		Activity panel = Robolectric.buildActivity(ExamDescriptionActivity.class, ExamTab.started(result))
				.setup().get();
		assertTrue(text(panel, R.id.descrition_content).startsWith("正式考试限考两次"));
		panel.findViewById(R.id.description_left_layout).performClick();
		// Closing finishes the panel through posted work, so the looper runs until it has.
		AppTestSupport.idleUntil("the panel closed", panel::isFinishing);
		assertTrue(panel.isFinishing());

		// Group 0, cell 0 of the answer card opens the review at the first question, which was
		// answered A against the right answer C.
		ExamTab.tapCard(result, 0, 0);
		AppTestSupport.idleUntil("the answers", () -> result.findViewById(R.id.viewFlow) != null
				&& ((ViewGroup) result.findViewById(R.id.viewFlow)).getChildCount() > 0);
		View first = ((ViewGroup) result.findViewById(R.id.viewFlow)).getChildAt(0);
		assertEquals("你回答错误", text(first, R.id.answer_result));
		assertEquals("C", text(first, R.id.correct_answer));
		ExamTab.tapCard(result, 1, 0);
		// The first cell of group 1 shows question 2.
		assertEquals("2", text(result, R.id.tv_question_index));
	}
}
