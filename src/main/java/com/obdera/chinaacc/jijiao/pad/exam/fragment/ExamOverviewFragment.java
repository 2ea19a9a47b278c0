/*
 * Supplies ExamRecordFragment as the controller, with all lifecycle handling inherited from
 * ControllerFragment.
 */
package com.obdera.chinaacc.jijiao.pad.exam.fragment;

import com.obdera.chinaacc.jijiao.pad.exam.ui.ExamRecordFragment;

/**
 * 考试记录 (ExamRecordFragment); argument sid.
 */
public class ExamOverviewFragment extends ControllerFragment<ExamRecordFragment> {

	@Override
	protected ExamRecordFragment createController() {
		return new ExamRecordFragment();
	}
}
