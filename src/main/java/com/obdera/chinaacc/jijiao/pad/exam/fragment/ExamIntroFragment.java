/*
 * Binds ExamPrepareFragment as the controller; its view and lifecycle wiring are inherited from
 * ControllerFragment.
 */
package com.obdera.chinaacc.jijiao.pad.exam.fragment;

import com.obdera.chinaacc.jijiao.pad.exam.ui.ExamPrepareFragment;

/**
 * 考试准备页 (ExamPrepareFragment); arguments ExamPaper, sid.
 */
public class ExamIntroFragment extends ControllerFragment<ExamPrepareFragment> {

	@Override
	protected ExamPrepareFragment createController() {
		return new ExamPrepareFragment();
	}
}
