/*
 * Supplies ExamAnswerFragment as the controller; ControllerFragment creates it, shows its view and
 * forwards resume.
 */
package com.obdera.chinaacc.jijiao.pad.exam.fragment;

import com.obdera.chinaacc.jijiao.pad.exam.ui.ExamAnswerFragment;

/**
 * 答案回顾 (ExamAnswerFragment); arguments questions, ExamPaper, currentPosition.
 */
public class ResultRecordFragment extends ControllerFragment<ExamAnswerFragment> {

	@Override
	protected ExamAnswerFragment createController() {
		return new ExamAnswerFragment();
	}
}
