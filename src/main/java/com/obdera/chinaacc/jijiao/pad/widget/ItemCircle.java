/*
 * Single-layer progress ring: a blue disc, a light pie slice for the progress, and a white disc
 * inset by strokeWidth so only a thin colored ring shows.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * 进度视图
 */
public class ItemCircle extends Circle {

	public ItemCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ItemCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemCircle(Context context) {
		super(context);
	}

	@Override
	protected void initPaints() {
		super.initPaints();
		// Called from Circle's constructor after Circle's field initializers have run, so these
		// values replace Circle's defaults.
		drawEnabled = true;
		sweepColor = Color.parseColor("#B9E3FF");
		backgroundColor = Color.parseColor("#2196EB");
		strokeWidth = 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(sweepColor);
		canvas.drawArc(rect, startAngle, sweepAngle, true, paint);
		canvas.save();
		// Insetting by strokeWidth on each side leaves the ring: a 100-pixel view with stroke 2
		// gets a 96-pixel white disc at (2, 2); save and restore undo the shift.
		canvas.translate(strokeWidth, strokeWidth);
		rect.set(0, 0, width - strokeWidth * 2, height - strokeWidth * 2);
		paint.setColor(Color.WHITE);
		canvas.drawArc(rect, -90, 360, true, paint);
		canvas.restore();
	}
}
