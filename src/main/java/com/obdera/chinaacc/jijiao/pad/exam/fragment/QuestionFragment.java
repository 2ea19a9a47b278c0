/*
 * Binds AnswerCardFragment as the controller; building the view and forwarding resume are done by
 * ControllerFragment.
 */
package com.obdera.chinaacc.jijiao.pad.exam.fragment;

import com.obdera.chinaacc.jijiao.pad.exam.ui.AnswerCardFragment;

/**
 * 答题卡 (AnswerCardFragment); arguments questions or QuestionBeanCache, ExamPaper, sid, isCommitPaper.
 */
public class QuestionFragment extends ControllerFragment<AnswerCardFragment> {

	@Override
	protected AnswerCardFragment createController() {
		return new AnswerCardFragment();
	}
}
