/*
 * ListView that sizes itself to the full height of all its rows instead of scrolling them.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 自动刷新高度
 */
public class MeasureListView extends ListView {
	public MeasureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 fits in a measure spec's 30-bit size field; AT_MOST lets ListView measure
		// every row up to that bound.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
