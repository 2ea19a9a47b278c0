/*
 * Shows the consultation and service screen as a dialog. createPresenter stores the
 * ConsultationView in presenter, and initViews reads it to title the bar and make its action icon
 * a close button that calls closeDialog.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import android.view.View;
import android.widget.ImageView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.e.parser.AnnotatedView;
import com.obdera.chinaacc.jijiao.pad.widget.ConsultationView;
import com.obdera.chinaacc.jijiao.pad.widget.TitleBarHolder;

public class ConsultationActivity extends BaseDialogActivity {
	ConsultationView presenter;

	@Override
	protected AnnotatedView createPresenter() {
		return presenter = new ConsultationView();
	}

	@Override
	protected void initViews() {
		TitleBarHolder titleBarHolder = presenter.getTitleBarHolder();
		titleBarHolder.getTitleText().setText("咨询与服务");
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
