package com.obdera.chinaacc.jijiao.pad.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.db.SchemaUpgrader;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamPaper;
import com.obdera.chinaacc.jijiao.pad.exam.bean.QuestionBuilder;
import com.obdera.chinaacc.jijiao.pad.exam.dao.ExamDao;
import com.obdera.chinaacc.jijiao.pad.exam.fragment.ExamIntroFragment;
import com.obdera.frame.db.DbHelper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExamPrepareFragmentTest {
	private FragmentActivity activity;

	@Before
	public void setUp() {
		DbHelper.init(new SchemaUpgrader(RuntimeEnvironment.getApplication()));
		for (int i = 1; i <= 2; i++) {
			QuestionBuilder record = new QuestionBuilder();
			record.setQuestionId("Q" + i);
			record.setType(1);
			record.setOptionNum("4");
			record.setExamId("E1");
			ExamDao.saveQuestion(record);
		}
	}

	/** Opens the paper's intro page and taps start; gives the exam screen's intent, if one starts. */
	private Intent openAndStart(String maxNum, String usedNum) {
		ExamPaper paper = new ExamPaper();
		paper.setExamId("E1");
		paper.setTitle("正式卷");
		paper.setTotalTime("60");
		paper.setExamType("正式考试");
		paper.setExamMaxNum(maxNum);
		paper.setUserExamNum(usedNum);
		Bundle args = new Bundle();
		args.putSerializable("ExamPaper", paper);
		args.putString("sid", "S1");
		ExamIntroFragment intro = new ExamIntroFragment();
		intro.setArguments(args);
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, intro).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		activity.findViewById(R.id.tv_start).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void introShowsAttemptsLeftAndStartsTheStoredQuestions() {
		Intent intent = openAndStart("3", "1");
		assertEquals("您还有 2 次考试机会",
				((TextView) activity.findViewById(R.id.tv_description)).getText().toString());
		assertEquals(ExamMainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, ((ArrayList<?>) intent.getSerializableExtra("questions")).size());
	}

	@Test
	public void noAttemptsLeftBlocksTheStartUnlessTheLimitIsOver500() {
		assertNull(openAndStart("3", "3"));
		assertEquals(ExamMainActivity.class.getName(),
				openAndStart("999", "999").getComponent().getClassName());
	}
}
