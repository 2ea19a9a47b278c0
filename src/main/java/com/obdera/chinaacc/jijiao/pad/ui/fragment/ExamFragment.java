/*
 * Hosts the exam list. onCreateView creates an ExamListFragment, initializes it with the activity,
 * the inflater and this fragment's arguments, and returns its root view as this fragment's view.
 * The instance is kept in examPage for the later lifecycle callback.
 */
package com.obdera.chinaacc.jijiao.pad.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.chinaacc.jijiao.pad.exam.ui.ExamListFragment;

/**
 * 类说明 考试模块 
 * */
public class ExamFragment extends BaseFragment {
	ExamListFragment examPage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		examPage = new ExamListFragment();
		examPage.initialize(getActivity(), inflater, bundle);
		return examPage.getRootView();
	}

	@Override
	public void onResume() {
		super.onResume();
		examPage.onPause();
	}
}
