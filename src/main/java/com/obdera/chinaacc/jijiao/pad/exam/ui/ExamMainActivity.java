/*
 * Hosts an exam in progress. One arguments bundle holding the questions, the optional progress
 * cache, the paper, the sid and isCommitPaper=false is given to a QuestionFragment on the left and
 * to a TimerFragment on the right. The controllers of those fragments are exposed to other code:
 * getExamQuestionFragment returns the timer fragment's controller, which receives back handling,
 * submission and destroy, and getAnswerCardFragment returns the question fragment's controller.
 */
package com.obdera.chinaacc.jijiao.pad.exam.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.e.parser.AnnotatedView;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamPaper;
import com.obdera.chinaacc.jijiao.pad.exam.fragment.QuestionFragment;
import com.obdera.chinaacc.jijiao.pad.exam.fragment.TimerFragment;
import com.obdera.chinaacc.jijiao.pad.ui.BaseUiActivity;

/**
 * 试卷Activity
 */
public class ExamMainActivity extends BaseUiActivity {
	private QuestionFragment questionFragment;
	private TimerFragment timerFragment;
	private TextView titleView;

	@Override
	protected void initContent() {
		setContentView(R.layout.exam_main_layout);
		titleView = (TextView) findViewById(R.id.titlebarTextView);

		ExamPaper paper = (ExamPaper) getIntent().getSerializableExtra("ExamPaper");
		// The title is set only when the intent carries an ExamPaper; the bundle forwards whatever
		// the intent holds, including null.
		if (paper != null) titleView.setText(paper.getPaperName());

		Bundle bundle = new Bundle();
		bundle.putSerializable("questions",
				getIntent().getSerializableExtra("questions"));
		bundle.putSerializable("QuestionBeanCache",
				getIntent().getSerializableExtra(
						"QuestionBeanCache"));
		bundle.putSerializable("ExamPaper", getIntent().getSerializableExtra("ExamPaper"));
		bundle.putString("sid", getIntent().getStringExtra("sid"));
		// false puts AnswerCardFragment in answering mode, where its commit button submits through
		// getExamQuestionFragment.
		bundle.putBoolean("isCommitPaper", false);
		questionFragment = new QuestionFragment();
		questionFragment.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container_left, questionFragment);
		ft.commit();

		timerFragment = new TimerFragment();
		// The same Bundle instance is passed to both fragments.
		timerFragment.setArguments(bundle);
		FragmentTransaction rightTrans = fm.beginTransaction();
		rightTrans.replace(R.id.container_right, timerFragment);
		rightTrans.commit();

		findViewById(R.id.backButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The title-bar back button is handed to the timer fragment's controller
						// instead of finishing the activity directly.
						timerFragment.getController().onLeftButtonClick();
					}
				});

	}

	public ExamQuestionFragment getExamQuestionFragment() {
		return timerFragment.getController();
	}
	
	public AnswerCardFragment getAnswerCardFragment() {
		return questionFragment.getController();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Destroys the timer fragment's controller before the activity's own teardown runs.
		timerFragment.getController().destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// BACK is always consumed; what happens next is left to the controller's
			// handleBackKey.
			getExamQuestionFragment().handleBackKey(keyCode, event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected AnnotatedView createPresenter() {
		return null;
	}
}
