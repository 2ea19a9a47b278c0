/*
 * Shows the questions of a paper one at a time in a ViewFlow, with the question type, the current
 * index and the total above them. initArgs inflates the layout and reads the paper, the question
 * list and a start position from the arguments. initViews attaches the adapter only when the list
 * has questions. The switch listener and setCurrentItem keep currentPosition in step with the page
 * on screen.
 */
package com.obdera.chinaacc.jijiao.pad.exam.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.exam.adapter.RecordAnswerAdapter;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamPaper;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamQuestion;
import com.obdera.chinaacc.jijiao.pad.exam.view.ViewFlow;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;

import java.util.ArrayList;

/**
 * 定位
 */
public class ExamAnswerFragment extends ExamBaseFragment {
	private ViewFlow viewFlow;
	private TextView tvQuesType;
	private TextView tvQuestionIndex;
	private TextView tvTotalNum;

	private ArrayList<ExamQuestion> questions;
	private ExamPaper examPaper;
	private RecordAnswerAdapter adapter;
	private String userId = "";

	private int currentPosition = 0;

	@Override
	protected void initArgs() {
		super.initArgs();
		userId = AppPreferences.getUserId();
		inflateLayout(R.layout.exam_right_result_exam);
		Bundle bundle = getArgsBundle();
		examPaper = (ExamPaper) bundle.getSerializable("ExamPaper");
		questions = (ArrayList<ExamQuestion>) bundle
				.getSerializable("questions");
		// A missing key gives 0, so the first question is shown.
		currentPosition = bundle.getInt("currentPosition", 0);
	}

	@Override
	protected void initViews() {
		super.initViews();
		viewFlow = findView(R.id.viewFlow);
		tvQuesType = findView(R.id.tv_ques_type);
		tvQuestionIndex = findView(R.id.tv_question_index);
		tvTotalNum = findView(R.id.tv_total_num);
		titleBar.setMiddleText(examPaper.getExamType());

		// With a null or empty list, no adapter is set and the index labels keep their layout
		// text.
		if (hasQuestions()) {
			adapter = new RecordAnswerAdapter(activity, questions);
			viewFlow.setAdapter(adapter, currentPosition);
			tvTotalNum.setText(" / " + questions.size());
			// The index is shown 1-based: with position 0 and 20 questions the header reads "1"
			// and " / 20".
			tvQuestionIndex.setText(currentPosition + 1 + "");
		}

	}

	@Override
	protected void bindListeners() {
		viewFlow.setOnViewSwitchListener(new ViewFlow.OnViewSwitchListener() {
			@Override
			public void onViewSwitched(View view, int position) {
				// A swipe moves the position, so it is stored here for selectPosition and the
				// labels to use.
				currentPosition = position;
				ExamQuestion question = questions.get(position);

				tvQuesType.setText(question.typeName);
				tvQuestionIndex.setText(position + 1 + "");
			}
		});

	}

	@Override
	protected void initData() {

	}

	private boolean hasQuestions() {
		// Returns false for both a null list and an empty one.
		return questions == null || questions.size() == 0 ? false : true;
	}

	public void setCurrentItem(int position) {
		selectPosition(position);
	}

	private void selectPosition(int position) {
		// Only positions 0 to size - 1 are accepted; with 5 questions, position 5 or -1 is ignored
		// without a message.
		if (position >= 0 && position <= questions.size() - 1) {
			viewFlow.setSelection(position);
			currentPosition = position;
		}
	}
}
