/*
 * Shows a short, centered toast with a custom layout. A Builder collects the context and message,
 * and build() passes them to the private constructor. show() inflates a fresh view on each call.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.jijiao.pad.R;

public class CustomToast {
	private Context context;
	/**
	 * The Builder's own empty default is what reaches this field unless setMessage was called.
	 */
	private CharSequence message = "";

	private CustomToast(Builder builder) {
		this.message = builder.message;
		this.context = builder.context;
	}

	public void show() {
		// Inflated anew on every call, so one CustomToast can be shown more than once.
		View toastRoot = View.inflate(context, R.layout.toast, null);
		TextView msg = (TextView) toastRoot.findViewById(R.id.message);
		msg.setText(message);

		// create a new Toast using received data
		Toast t = new Toast(context);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.setDuration(Toast.LENGTH_SHORT);
		t.setView(toastRoot);
		t.show();
	}

	public static class Builder {
		private Context context;
		private CharSequence message = "";

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public CustomToast build() {
			return new CustomToast(this);
		}
	}
}
