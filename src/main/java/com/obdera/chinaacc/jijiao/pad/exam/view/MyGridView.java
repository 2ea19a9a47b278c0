/*
 * Grid that reports the full height of all its rows, so it can sit inside a scrolling parent
 * without its own scrolling.
 */
package com.obdera.chinaacc.jijiao.pad.exam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 
 * 高度随内容全部展开的gridview类
 * 
 */
public class MyGridView extends GridView {
    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }

    public MyGridView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public MyGridView(Context context) {
	super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, so with AT_MOST the grid
	// measures every row.
	int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
		MeasureSpec.AT_MOST);
	super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
