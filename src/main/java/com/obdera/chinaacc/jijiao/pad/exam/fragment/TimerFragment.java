/*
 * Supplies ExamQuestionFragment as the controller; ControllerFragment handles its creation, view
 * and resume forwarding.
 */
package com.obdera.chinaacc.jijiao.pad.exam.fragment;

import com.obdera.chinaacc.jijiao.pad.exam.ui.ExamQuestionFragment;

/**
 * 答题页与计时 (ExamQuestionFragment); arguments questions or QuestionBeanCache, ExamPaper, sid.
 */
public class TimerFragment extends ControllerFragment<ExamQuestionFragment> {

	@Override
	protected ExamQuestionFragment createController() {
		return new ExamQuestionFragment();
	}
}
