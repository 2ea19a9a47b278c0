/*
 * Shows a finished exam. initContent copies the questions, result, paper and sid from the intent
 * into the extras bundle with isCommitPaper=true, puts a ResultSummaryFragment on the right and,
 * when the result allows it, a QuestionFragment on the left. In that committed mode
 * AnswerCardFragment calls showRecord with a question index, which either moves an existing
 * ResultRecordFragment to that position or replaces the right panel with a new one.
 */
package com.obdera.chinaacc.jijiao.pad.exam.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.e.parser.AnnotatedView;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamPaper;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamResult;
import com.obdera.chinaacc.jijiao.pad.exam.fragment.QuestionFragment;
import com.obdera.chinaacc.jijiao.pad.exam.fragment.ResultRecordFragment;
import com.obdera.chinaacc.jijiao.pad.exam.fragment.ResultSummaryFragment;
import com.obdera.chinaacc.jijiao.pad.ui.BaseUiActivity;

/**
 * 成绩Activity
 */
public class ExamResultActivity extends BaseUiActivity {
	ExamResultFragment resultFragment;
	ResultRecordFragment recordFragment;
	private FragmentManager fragmentManager;
	AnswerCardFragment answerCardFragment;
	/**
	 * Arguments shared by every fragment this activity creates; showRecord later adds
	 * currentPosition to it.
	 */
	private Bundle extras;

	@Override
	protected void initContent() {
		setContentView(R.layout.exam_result_layout);
		findViewById(R.id.backButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		extras = new Bundle();
		extras.putSerializable("questions",
				getIntent().getSerializableExtra("questions"));
		extras.putSerializable("result",
				getIntent().getSerializableExtra("result"));
		extras.putSerializable("ExamPaper",
				getIntent().getSerializableExtra("ExamPaper"));
		extras.putString("sid",
				getIntent().getStringExtra("sid"));
		// true switches AnswerCardFragment to committed mode, where index taps call showRecord.
		extras.putBoolean("isCommitPaper", true);
		ExamResult result = (ExamResult) extras.getSerializable("result");
		View leftContainer = findViewById(R.id.container_left);
		TextView titleView = (TextView) findViewById(R.id.titlebarTextView);
		ExamPaper paper = (ExamPaper) getIntent().getSerializableExtra(
				"ExamPaper");
		if (paper != null) {
			titleView.setText(paper.getPaperName());
		}
		fragmentManager = getSupportFragmentManager();
		// The intent must carry an ExamResult, because isAnswerVisible is called on it without a
		// null check. When isAnswerVisible is false, the left column is hidden and no answer card
		// is created.
		if (result.isAnswerVisible()) {
			QuestionFragment questionFragment = new QuestionFragment();
			questionFragment.setArguments(extras);
			FragmentTransaction trans = fragmentManager
					.beginTransaction();
			trans.replace(R.id.container_left, questionFragment);
			trans.commit();
			answerCardFragment = questionFragment.getController();
			leftContainer.setVisibility(View.VISIBLE);
		} else {
			leftContainer.setVisibility(View.GONE);
		}
		ResultSummaryFragment summaryFragment = new ResultSummaryFragment();
		summaryFragment.setArguments(extras);
		FragmentTransaction rightTrans = fragmentManager
				.beginTransaction();
		rightTrans.replace(R.id.container_right, summaryFragment);
		rightTrans.commit();
		resultFragment = summaryFragment.getController();
	}

	public void showRecord(int position) {
		// The record fragment is reused only when the tag lookup finds it and recordFragment is
		// set; if either check fails, a new one is created.
		if (hasFragment("ExamResultRecordFragment") && recordFragment != null) {
			recordFragment.getController().setCurrentItem(position);
		} else {
			// Hides the description container and pops the back-stack entry named decription
			// together with everything above it. Any exception here is printed, and the record is
			// still shown.
			try {
				findViewById(R.id.container_decription).setVisibility(
						View.INVISIBLE);
				fragmentManager.popBackStack("decription",
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			recordFragment = new ResultRecordFragment();
			// currentPosition is written into the shared extras bundle, so the argument bundle of
			// the summary and question fragments holds it too.
			extras.putInt("currentPosition", position);
			recordFragment.setArguments(extras);
			FragmentTransaction recordTrans = fragmentManager
					.beginTransaction();
			recordTrans.replace(R.id.container_right, recordFragment,
					"ExamResultRecordFragment");
			recordTrans.commit();
		}
	}

	public boolean hasFragment(String TAG) {
		// True when the fragment manager returns a fragment for the tag.
		return fragmentManager.findFragmentByTag(TAG) == null ? false
				: true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected AnnotatedView createPresenter() {
		return null;
	}
}
