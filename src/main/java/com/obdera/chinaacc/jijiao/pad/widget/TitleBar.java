/*
 * Vertical container holding one title bar built by TitleBarHolder; the bar's back button gets a
 * wider touch area once laid out.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.LinearLayout;

public class TitleBar extends LinearLayout {

	TitleBarHolder titleBarHolder;

	public TitleBar(Context context) {
		super(context);
		initView(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		titleBarHolder = new TitleBarHolder(context);
		// An empty listener still makes the bar clickable, so taps on it are consumed instead of
		// reaching views below.
		titleBarHolder.getView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		expandTouchArea(titleBarHolder.getBackButton());
		addView(titleBarHolder.getView());
	}

	public TitleBarHolder getTitleBarHolder() {
		return titleBarHolder;
	}

	/**
	 * Posts to the parent so the hit rect is read later rather than during construction; a view
	 * with no parent yet gets nothing.
	 */
	public void expandTouchArea(final View view) {
		final View parent = (View) view.getParent();
		if (parent != null) {
			parent.post(new Runnable() {
				@Override
				public void run() {
					Rect bounds = new Rect();
					view.getHitRect(bounds);
					// Only the right edge grows, by 1.5 times the view's right coordinate: left 0
					// and right 40 becomes right 100.
					bounds.right = (int) (bounds.right + view.getRight() * 1.5);
					TouchDelegate touchDelegate = new TouchDelegate(bounds,
							view);
					parent.setTouchDelegate(touchDelegate);
				}
			});
		}
	}
}
