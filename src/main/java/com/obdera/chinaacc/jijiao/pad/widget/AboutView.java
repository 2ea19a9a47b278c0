/*
 * Builds the about screen, which shows the app's version name and watches taps on the logo. Six
 * taps within one second show a toast and call AppSettings.applyDownloadMode(false). The tap
 * history lives in clickTimes, which every tap on this view shares.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.util.AppSettings;
import com.obdera.lib.util.DeviceInfo;
import com.obdera.lib.widget.ToastUtils;

@TypeId(value = R.layout.about_layout)
public class AboutView extends BaseContentView {

	@FieldId(value = R.id.titlebarholder)
	TitleBar titleBar;

	public TitleBarHolder getTitleBarHolder() {
		return titleBar.getTitleBarHolder();
	}

	@FieldId(value = R.id.tv_version)
	TextView versionText;

	@FieldId(value = R.id.logo)
	TextView logoText;

	// Times of the last six taps on the logo
	long[] clickTimes = new long[6];

	@Override
	public View createView(final Context context) {

		// versionText and logoText are used right after this call, so it must have bound the
		// annotated fields.
		View view = super.createView(context);

		versionText.setText("V" + DeviceInfo.getVersionName(context));

		logoText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Shifts the window left by one and drops the oldest time, so slot 0 then holds
				// the sixth-most-recent tap.
				System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);

				clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();

				// Example: taps at uptimes 0, 150, 300, 450, 600 and 800 ms give 800 - 0 = 800,
				// which is at most 1000, so it fires; each later tap that keeps six taps within a
				// second fires again.
				if (SystemClock.uptimeMillis() - clickTimes[0] <= 1000) {
					ToastUtils.showToast(context, "已开启隐藏功能");
					AppSettings.applyDownloadMode(false);
				}
				
			}
		});

		return view;
	}

}
