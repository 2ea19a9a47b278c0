/*
 * Base for the app's screens. onCreate asks the subclass for a presenter and lets it build the
 * view before BaseFragmentActivity.onCreate runs, then registers the activity with the
 * application's activity manager. Hooks default to empty, and loadContent forwards to initContent
 * so subclasses override only that. showExitDialog confirms an exit, optionally wipes stored login
 * data, then finishes every registered activity and stops the download service.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.download.DownloadService;
import com.obdera.chinaacc.jijiao.pad.e.parser.AnnotatedView;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.preferences.UserPreferences;
import com.obdera.chinaacc.jijiao.pad.widget.ExitDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseFragmentActivity;

public abstract class BaseUiActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the presenter's view is created first; a null presenter
		// skips this step.
		AnnotatedView presenter = createPresenter();

		if (presenter != null) {
			presenter.createView(this);
		}

		super.onCreate(savedInstanceState);
		BaseApplication application = (BaseApplication) getApplication();
		// Registration is what lets clearSession close this activity through finishAll.
		application.getActivityManager().addActivity(this);
	}

	@Override
	protected void initViews() {}

	@Override
	protected void setListeners() {}

	@Override
	protected void release() {}

	@Override
	protected void initData() {}

	protected void initContent() {
	};

	@Override
	protected void loadContent() {
		initContent();
	}

	protected abstract AnnotatedView createPresenter();

	public void showExitDialog(final boolean clearLogin, final OnConfirmListener listener) {
		final ExitDialog dlg = new ExitDialog(context, R.style.LoadingDialogStyle);
		dlg.show();
		dlg.getPositiveText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Login data is cleared before the session, so stored ids are already empty when
				// the listener runs.
				if (clearLogin) {
					clearLoginInfo();
				}
				clearSession();
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
		dlg.getNegativeText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	private void clearSession() {
		BaseApplication application = (BaseApplication) getApplication();
		application.getActivityManager().finishAll();
		application.setAppCallback(null);

		stopService(new Intent(this, DownloadService.class));
	}

	private void clearLoginInfo() {
		// Ids are set to empty strings and the login flag to false rather than removed.
		AppPreferences.setUserId("");
		AppPreferences.setMemberId("");

		UserPreferences.getInstance().setString(UserPreferences.lastUidKey, "");
		UserPreferences.getInstance().setString(UserPreferences.agentIdKey, "");
		UserPreferences.getInstance().setBoolean(UserPreferences.isLoginKey, false);
	}

	public static interface OnConfirmListener {
		void onConfirm();
	}
}
