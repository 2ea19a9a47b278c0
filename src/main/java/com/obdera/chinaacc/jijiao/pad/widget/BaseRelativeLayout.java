/*
 * Base for RelativeLayout panels built in code: both constructors store the context, then call the
 * init hook, where subclasses add their children.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.jijiao.pad.util.ScreenInfo;

public class BaseRelativeLayout extends RelativeLayout {
	protected Context context;

	public BaseRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}

	public BaseRelativeLayout(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	/**
	 * Runs inside the super constructor, before subclass field initializers, so a subclass field
	 * given a value in its declaration would overwrite what init set.
	 */
	protected void init(Context context) {

	}

	public void setLoadImage(int resId) {

	}

	/**
	 * Multiplies by ScreenInfo.scale and truncates: with scale 1.5, dp(15) gives 22.
	 */
	public int dp(int value) {
		return (int) (value * ScreenInfo.scale);
	}
}
