/*
 * Hosts the login form. initViews creates a LoginView and sets up the title bar. initContent adds
 * the LoginView to the LoginLayout and calls bindData to fill it. The back button and the hardware
 * back key both close with the same transition, and the action button passes its clicks to the
 * LoginView.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.e.parser.AnnotatedView;
import com.obdera.chinaacc.jijiao.pad.model.MediaFile;
import com.obdera.chinaacc.jijiao.pad.util.ScreenInfo;
import com.obdera.chinaacc.jijiao.pad.widget.LoginLayout;
import com.obdera.chinaacc.jijiao.pad.widget.LoginView;

/**
 * 登入页面
 * 
 */
public class LoginActivity extends BaseUiActivity {
	LoginLayout presenter;
	LoginView loginView;

	@Override
	protected AnnotatedView createPresenter() {
		return presenter = new LoginLayout();
	}

	@Override
	protected void initViews() {
		// initContent uses this same instance, so it has to exist before content is loaded.
		loginView = new LoginView(this);
		// Insets the content by a quarter of the screen width; for example, 1280 px wide gives
		// 320.
		presenter.setHorizontalMargin(ScreenInfo.screenWidth / 4);

		presenter.getTitleBarHolder().getTitleText().setText("登录");
		View leftButton = presenter.getTitleBarHolder().getBackButton();
		presenter.showViews(leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeLogin();
			}
		});
		Button rightButton = presenter.getTitleBarHolder().getActionButton();
		presenter.showViews(rightButton);
		rightButton.setTextColor(Color.WHITE);
		rightButton.setText("立即登录");
		rightButton.setOnClickListener(loginView);
	}

	public MediaFile getMediaFile() {
		// Returns null when the starting intent carries no extra under
		// RegionActivity.EXTRA_REGION.
		return (MediaFile) getIntent().getSerializableExtra(RegionActivity.EXTRA_REGION);
	}

	@Override
	protected void initContent() {
		presenter.addContentView(loginView);
		loginView.bindData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.closeLogin();
			isHandled = true;
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	private void closeLogin() {
		finish();
		// 0 gives the activity that becomes visible no enter animation, while this one leaves with
		// transit_fragment_close.
		overridePendingTransition(0, R.anim.transit_fragment_close);
	}
}
