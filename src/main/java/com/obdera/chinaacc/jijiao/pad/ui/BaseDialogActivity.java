/*
 * Makes an activity look like a centered dialog by resizing its window after creation. It also
 * routes the back key to closeDialog, so pressing back plays the same exit animation as the close
 * buttons.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.util.ScreenInfo;

public abstract class BaseDialogActivity extends BaseUiActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWindow();
	}

	protected void initWindow() {
		Display display = getWindowManager().getDefaultDisplay();
		int windowHeight = display.getHeight();
		int windowWidth = display.getWidth();
		// 设置对话框大小
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Leaves 25 dp above and below. For example, a display 800 px tall at density 1.5 gives
		// 800 - 2*1.5*25 = 725.
		params.height = (int) (windowHeight - 2 * ScreenInfo.density * 25);
		// Width is the display width minus half its height; for example, 1280 x 800 gives 1280 -
		// 400 = 880.
		params.width = windowWidth - windowHeight / 2;
		params.alpha = 1.0f;
		params.dimAmount = 0.5f;
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.CENTER);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeDialog();
			isHandled = true;
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	public void closeDialog() {
		finish();
		// Runs after finish; 0 means the activity that becomes visible gets no enter animation,
		// while this one leaves with activity_up_out.
		overridePendingTransition(0, R.anim.activity_up_out);
	}
}
