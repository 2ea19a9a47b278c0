/*
 * Generic support Fragment that delegates its view to a BaseExamFragment controller supplied by
 * subclasses. onCreateView builds and initializes a new controller each time, so controller state
 * lasts only as long as that view. getController returns null before the first onCreateView.
 */
package com.obdera.chinaacc.jijiao.pad.exam.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.chinaacc.jijiao.pad.exam.ui.BaseExamFragment;

/**
 * Fragment that hosts an exam page controller, as ExamFragment hosts ExamListFragment: the
 * controller is built with this fragment's arguments, its root view is the fragment's view, and
 * each resume reaches the controller's onPause hook.
 */
public abstract class ControllerFragment<T extends BaseExamFragment> extends Fragment {
	private T controller;

	protected abstract T createController();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A rebuilt view, for example after returning from the back stack, gets a fresh controller
		// that is initialized with the same arguments.
		controller = createController();
		controller.initialize(getActivity(), inflater, getArguments());
		return controller.getRootView();
	}

	@Override
	public void onResume() {
		super.onResume();
		controller.onPause();
	}

	public T getController() {
		return controller;
	}
}
