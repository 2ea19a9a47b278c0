/*
 * Confirmation dialog with a message and two text buttons. onCreate sets the layout, looks up the
 * three text views and sizes the window from the display. setMessage and the getters work only
 * after onCreate, which runs when the dialog is first shown, because the fields are assigned only
 * there.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;

public class ExitDialog extends Dialog {

	public ExitDialog(Context context, int theme) {
		super(context, theme);
	}

	TextView positiveText, negativeText, messageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_exit_dialog_layout);
		positiveText = (TextView) findViewById(R.id.tv_positive);
		negativeText = (TextView) findViewById(R.id.tv_negative);
		messageText = (TextView) findViewById(R.id.tv_message);

		Window dialogWindow = getWindow();
		Display d = dialogWindow.getWindowManager().getDefaultDisplay();
		// Half the display height is taken off the width before scaling. For a 1280×800 display
		// this gives (1280 - 400) × 0.6 = 528 pixels.
		int heightMargin = d.getHeight() / 2;
		int dialogWidth = (int) ((d.getWidth() - heightMargin) * 0.6);

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = dialogWidth;
		lp.alpha = 1.0f;
		// Dims what lies behind the dialog to half strength while the dialog itself stays fully
		// opaque.
		lp.dimAmount = 0.5f;
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.CENTER);
	}

	public void setMessage(CharSequence msg) {
		messageText.setText(msg);
	}

	public TextView getNegativeText() {
		return negativeText;
	}

	public TextView getPositiveText() {
		return positiveText;
	}
}
