/*
 * Shows one chapter's instruction view: the chapter comes from the fragment arguments and is
 * handed to an InstructionWidget, whose view becomes the fragment's content.
 */
package com.obdera.chinaacc.jijiao.pad.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.chinaacc.jijiao.pad.model.ChapterInfo;
import com.obdera.chinaacc.jijiao.pad.widget.InstructionWidget;

public class CoursePanelFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle b) {
		Bundle bundle = getArguments();
		ChapterInfo chapter = new ChapterInfo();
		if (bundle != null) {
			// A bundle without EXTRA_KEY makes this null, replacing the empty default created
			// above.
			chapter = (ChapterInfo) bundle.getSerializable(EXTRA_KEY);
		}
		InstructionWidget instruction = new InstructionWidget(getActivity());
		instruction.setGroupAndChild(chapter, null);
		return instruction.getView();
	}

}
