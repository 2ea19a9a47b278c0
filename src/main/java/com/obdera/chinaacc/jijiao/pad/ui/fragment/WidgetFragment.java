/*
 * Shows the view built by a new FindLinksWidget for the current activity as this fragment's whole
 * content, with no state of its own.
 */
package com.obdera.chinaacc.jijiao.pad.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.chinaacc.jijiao.pad.widget.FindLinksWidget;

public class WidgetFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return new FindLinksWidget(getActivity()).getView();
	}

}
