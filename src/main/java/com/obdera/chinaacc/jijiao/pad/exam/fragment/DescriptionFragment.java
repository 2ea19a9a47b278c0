/*
 * Supplies ExamDescriptionFragment as the controller; creation, view and resume handling all come
 * from ControllerFragment.
 */
package com.obdera.chinaacc.jijiao.pad.exam.fragment;

import com.obdera.chinaacc.jijiao.pad.exam.ui.ExamDescriptionFragment;

/**
 * 考试说明 (ExamDescriptionFragment); argument ExamPaper.
 */
public class DescriptionFragment extends ControllerFragment<ExamDescriptionFragment> {

	@Override
	protected ExamDescriptionFragment createController() {
		return new ExamDescriptionFragment();
	}
}
