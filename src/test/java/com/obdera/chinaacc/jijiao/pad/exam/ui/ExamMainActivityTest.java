package com.obdera.chinaacc.jijiao.pad.exam.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.db.SchemaUpgrader;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamPaper;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamProgressCache;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamQuestion;
import com.obdera.chinaacc.jijiao.pad.exam.bean.QuestionBuilder;
import com.obdera.chinaacc.jijiao.pad.exam.util.SerializedFileCache;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.frame.db.DbHelper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExamMainActivityTest {
	private ArrayList<ExamQuestion> questions = new ArrayList<ExamQuestion>();

	@Before
	public void setUp() {
		DbHelper.init(new SchemaUpgrader(RuntimeEnvironment.getApplication()));
		for (int i = 0; i < 3; i++) {
			QuestionBuilder record = new QuestionBuilder();
			record.setQuestionId("Q" + i);
			record.setType(1);
			record.setOptionNum("4");
			questions.add(new ExamQuestion.Builder().withQuestion(record, "u1").setIndex(i).build());
		}
	}

	/** Opens the exam screen, new or resumed, and quits it with its progress saved. */
	private ExamProgressCache takeAndSave(ExamProgressCache saved, int option) {
		ExamPaper paper = new ExamPaper();
		paper.setExamId("E1");
		paper.setTotalTime("60");
		paper.setExamType("模拟考试");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamMainActivity.class);
		intent.putExtra(saved == null ? "questions" : "QuestionBeanCache", saved == null ? questions : saved);
		intent.putExtra("ExamPaper", paper);
		intent.putExtra("sid", "S1");
		ExamMainActivity activity = Robolectric.buildActivity(ExamMainActivity.class, intent).setup().get();
		if (option >= 0) {
			ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.viewFlow)).getChildAt(0);
			ViewGroup options = (ViewGroup) page.findViewById(R.id.tv_options);
			((ViewGroup) options.getChildAt(option)).getChildAt(0).performClick();
			assertEquals("已做 : 1", ((TextView) activity.findViewById(R.id.tv_already_do_num)).getText().toString());
		}
		activity.clearSession().saveProgress();
		return new SerializedFileCache(AppPreferences.getUserId(), "E1", activity).load();
	}

	@Test
	public void tappingAnOptionAnswersOnceAndMovesToTheNextQuestion() {
		ExamProgressCache saved = takeAndSave(null, 1);
		assertEquals("B", saved.getQuestions().get(0).getAnswer());
		assertEquals(1, saved.getPosition());
	}

	@Test
	public void resumedExamGoesOnAtTheSavedQuestionWithTheTimeAlreadySpent() {
		questions.get(0).setAnswer(1);
		ExamProgressCache saved = new ExamProgressCache();
		saved.setQuestions(questions);
		saved.setPosition(2);
		saved.setCostTime(10 * 60 * 1000L);
		ExamProgressCache again = takeAndSave(saved, -1);
		assertEquals(2, again.getPosition());
		// the earlier 10 minutes plus this session's few milliseconds
		assertEquals(600, again.getCostTime() / 1000);
		assertEquals("B", again.getQuestions().get(0).getAnswer());
	}
}
