/*
 * Shows the about screen as a dialog. createPresenter stores the AboutView in presenter, and
 * initViews reads it to set the title and turn the title bar's action icon into a close button
 * that calls closeDialog.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import android.view.View;
import android.widget.ImageView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.e.parser.AnnotatedView;
import com.obdera.chinaacc.jijiao.pad.widget.AboutView;
import com.obdera.chinaacc.jijiao.pad.widget.TitleBarHolder;

public class AboutActivity extends BaseDialogActivity {
	AboutView presenter;

	@Override
	protected AnnotatedView createPresenter() {
		return presenter = new AboutView();
	}

	@Override
	protected void initViews() {
		TitleBarHolder titleBarHolder = presenter.getTitleBarHolder();
		titleBarHolder.getTitleText().setText("关于我们");
		final ImageView closeButton = titleBarHolder.getActionIcon();
		presenter.showViews(closeButton);
		closeButton.setImageResource(R.drawable.titlebar_consult_close_selector);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeDialog();
			}
		});
	}
}
