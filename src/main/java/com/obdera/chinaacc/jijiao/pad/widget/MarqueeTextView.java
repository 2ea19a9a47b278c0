/*
 * TextView that claims focus at all times, so a marquee label keeps scrolling even while another
 * view actually holds focus.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MarqueeTextView(Context context) {
		super(context);
	}
	
	// always report focus so the marquee keeps scrolling
	@Override
	public boolean isFocused() {
		return true;
	}
}
