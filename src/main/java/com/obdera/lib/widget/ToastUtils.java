/*
 * Posts each toast to a Handler on the main looper so it is shown there. The context is held until
 * the post runs.
 */
package com.obdera.lib.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 短提示；可在任意线程调用，提示总在主线程显示
 */
public class ToastUtils {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void showToast(final Context context, final String text) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 显示字符串资源
	 */
	public static void show(Context context, int resId) {
		showToast(context, context.getString(resId));
	}
}
