/*
 * Builds a ProgressDialog with a message and returns it without showing it; the caller shows and
 * dismisses it.
 */
package com.obdera.lib.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 对话框
 */
public class DialogUtils {

	/**
	 * 带文字的转圈等待框，未显示
	 */
	public static ProgressDialog createProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}
}
