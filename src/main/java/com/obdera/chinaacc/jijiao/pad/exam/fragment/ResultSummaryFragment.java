/*
 * Binds ExamResultFragment as the controller; view creation and resume forwarding come from
 * ControllerFragment.
 */
package com.obdera.chinaacc.jijiao.pad.exam.fragment;

import com.obdera.chinaacc.jijiao.pad.exam.ui.ExamResultFragment;

/**
 * 考试结果 (ExamResultFragment); arguments result, ExamPaper.
 */
public class ResultSummaryFragment extends ControllerFragment<ExamResultFragment> {

	@Override
	protected ExamResultFragment createController() {
		return new ExamResultFragment();
	}
}
