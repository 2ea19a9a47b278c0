/*
 * Checks the paper page the exam tab opens: its title, time limit and description, the description
 * panel and the way back, and the intent its start button sends with the downloaded questions. It
 * also covers a reply cut off part-way through a question and an official paper whose attempts are
 * all spent.
 */
package com.obdera.chinaacc.jijiao.pad.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamQuestion;
import com.obdera.chinaacc.jijiao.pad.exam.fragment.ExamIntroFragment;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExamPrepareFragmentTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.openDatabase();
	}

	@Test
	public void paperPageShowsThePaperAndStartsItsQuestionsAlsoFromTheLocalTables() throws Exception {
		ExamTab tab = new ExamTab();
		tab.openPaper(false);
		assertEquals("2015年度模拟考试", tab.text(R.id.tv_subject_name));
		assertEquals("30′", tab.text(R.id.tv_limit_time));
		assertEquals("模考为了更好的通过正式考试", tab.text(R.id.tv_description));
		// The right title-bar text opens the description page on top of the right pane, and
		// leftButton returns to the paper page.
		tab.top().findViewById(R.id.rightText).performClick();
		tab.await("the description", R.id.descrition_content);
		assertTrue(tab.text(R.id.descrition_content).startsWith("模拟考试不限次数"));
		tab.top().findViewById(R.id.leftButton).performClick();
		tab.await("the paper page", R.id.tv_start);
		startsThreeQuestions(tab);
		// opened again, the paper is read from the local tables (downloaded once a day)
		tab.top().findViewById(R.id.leftButton).performClick();
		tab.await("the paper list", R.id.lv_select);
		tab.openPaper(false);
		startsThreeQuestions(tab);
	}

	/**
	 * Taps start and reads the questions from the intent sent to the exam screen; the third
	 * question is true/false with two options.
	 */
	private static void startsThreeQuestions(ExamTab tab) {
		assertEquals("点击开始模考", tab.text(R.id.tv_start));
		tab.top().findViewById(R.id.tv_start).performClick();
		Intent exam = shadowOf(tab.main.get()).getNextStartedActivity();
		ArrayList<?> questions = (ArrayList<?>) exam.getSerializableExtra("questions");
		assertEquals(3, questions.size());
		assertEquals("判断题", ((ExamQuestion) questions.get(2)).typeName);
		assertEquals(2, ((ExamQuestion) questions.get(2)).getOptionCount());
	}

	@Test
	public void replyBrokenOffAfterAQuestionIsAFailedDownload() throws Exception {
		ExamTab tab = new ExamTab();
		tab.openPaper(false);
		ExamPrepareFragment page = ((ExamIntroFragment) tab.main.get().getSupportFragmentManager()
				.findFragmentById(R.id.container_right)).getController();
		// The reply breaks off inside a second Question element, so the whole download counts as
		// failed even though one question was complete.
		page.new ResponseListener().onResponse("<ret><Question><QID>3011</QID><QType>1</QType><QScore>40</QScore>"
				+ "<QContent>资产负债表反映企业的：</QContent><OptionNum>4</OptionNum></Question><Question><QID>30");
		assertEquals("下载试题失败  点击重试", tab.text(R.id.tv_start));
	}

	@Test
	public void paperWithNoAttemptsLeftSaysWhyAndDoesNotStart() throws Exception {
		// Two attempts used through the server leave none on the official paper.
		ExamTab.attemptElsewhere("302");
		ExamTab.attemptElsewhere("302");
		ExamTab tab = new ExamTab();
		tab.openPaper(true);
		assertEquals("考试次数已用完", ShadowToast.getTextOfLatestToast());
		assertEquals("您还有 0 次考试机会", tab.text(R.id.tv_description));
		assertEquals("你已经没有考试机会了", tab.text(R.id.tv_start));
		tab.top().findViewById(R.id.tv_start).performClick();
		// With no attempts left, the start button sends no intent.
		assertNull(shadowOf(tab.main.get()).getNextStartedActivity());
	}
}
