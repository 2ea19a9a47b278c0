/*
 * Shows a graded attempt from the arguments: correct rate, time spent, question counts, a pie of
 * score against the maximum, and a closing message. Views are found in initViews, and data is read
 * and shown in initData. The message depends on the score and on how many attempts remain. Tapping
 * the explanation row opens ExamDescriptionActivity with the same paper.
 */
package com.obdera.chinaacc.jijiao.pad.exam.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamPaper;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamResult;
import com.obdera.chinaacc.jijiao.pad.exam.view.CirclePieView;

/**
 * 考试结果
 */
public class ExamResultFragment extends ExamBaseFragment {
	private ExamPaper examPaper;
	private ExamResult result;
	private TextView tvCorrectRate;
	private TextView tvCostTime;
	private TextView tvTotalNum;
	private TextView tvUndoNum;
	private TextView tvCorrectNum;
	private TextView tvWrongNum;
	private TextView tvResultDesc;
	private CirclePieView circlePieView;
	private View llExamExplain;
	private View tvLeftDesc;

	@Override
	protected void initArgs() {
		super.initArgs();
		inflateLayout(R.layout.exam_right_answer_result);
	}

	@Override
	protected void initViews() {
		super.initViews();

		circlePieView = findView(R.id.circlePieView);
		tvCorrectRate = findView(R.id.tv_correct_rate);
		tvCostTime = findView(R.id.tv_cost_time);
		tvTotalNum = findView(R.id.tv_total_num);
		tvUndoNum = findView(R.id.tv_undo_num);
		tvCorrectNum = findView(R.id.tv_correct_num);
		tvWrongNum = findView(R.id.tv_wrong_num);
		llExamExplain = findView(R.id.ll_exam_explain);
		tvLeftDesc = findView(R.id.tv_left_desc);
	}

	@Override
	protected void bindListeners() {
		llExamExplain.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		titleBar.setMiddleText("答题结果");
		Bundle bundle = getArgsBundle();
		// Both extras are required: a missing result makes the calls below throw.
		examPaper = (ExamPaper) bundle.getSerializable("ExamPaper");
		result = (ExamResult) bundle.getSerializable("result");
		tvCorrectRate.setText(result.getCorrectRate());
		tvCostTime.setText(result.getCostTime());
		tvTotalNum.setText(String.valueOf(result.getTotalNum()));
		tvUndoNum.setText(String.valueOf(result.getUndoNum()));
		tvCorrectNum.setText(String.valueOf(result.getCorrectNum()));
		tvWrongNum.setText(String.valueOf(result.getWrongNum()));
		// The pie gets the score and the maximum score as separate values.
		circlePieView.setData(result.getScore(), result.getMaxScore());
		// The side text shows only when the result reports a pass.
		if (result.isPassed()) {
			tvLeftDesc.setVisibility(View.VISIBLE);
		} else {
			tvLeftDesc.setVisibility(View.GONE);
		}
		showResultDesc();
	}

	private void showResultDesc() {
		tvResultDesc = findView(R.id.tv_result_desc);
		// Stays 1 if either count cannot be parsed, so an unreadable count leads to the retry
		// text.
		int remainingTimes = 1;
		try {
			// The paper's counts are from before this attempt, which the grading has used up.
			remainingTimes = Integer.parseInt(examPaper.getTotalTimes())
					- Integer.parseInt(examPaper.getUsedTimes()) - 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A score of 60 or more always gives the pass text. Below that, total 3 and used 2 give 3
		// - 2 - 1 = 0 and the final failure text, while used 1 gives 1 and the encouraging text.
		if (result.getScore() >= 60) {
			tvResultDesc.setText("恭喜你通过了考试！请查看考试说明，进行相关操作");
		} else if (remainingTimes <= 0) {
			tvResultDesc.setText("未通过考试，继续努力吧！请查看考试说明，重新报名或学习");
		} else {
			tvResultDesc.setText("很遗憾，未通过考试！继续加油");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_exam_explain:
			// The paper is handed on so the description screen covers the same exam.
			Intent intent = new Intent(activity, ExamDescriptionActivity.class);
			intent.putExtra("ExamPaper", examPaper);
			startNewActivity(intent);
			break;
		}
		// Passes title bar clicks on to the base handler.
		super.onClick(v);

	}

	@Override
	protected void onRightButtonClick() {

	}

}
