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
		Bundle bundle = b();
		examPage = new ExamListFragment();
		examPage.initialize(c(), inflater, bundle);
		return examPage.getRootView();
	}

	@Override
	public void g() {
		super.g();
		examPage.onPause();
	}
}
