/*
 * A dialog-style screen whose content is a FolderPickerView, created as the presenter and then
 * inflated against this activity in initContent.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import com.obdera.chinaacc.jijiao.pad.e.parser.AnnotatedView;
import com.obdera.chinaacc.jijiao.pad.widget.FolderPickerView;

public class PathActivity extends BaseDialogActivity {
	FolderPickerView folderPicker;

	@Override
	protected AnnotatedView createPresenter() {
		folderPicker = new FolderPickerView();
		return folderPicker;
	}

	@Override
	protected void initContent() {
		folderPicker.inflateLayout(this);
	}

}
