/*
 * Base round progress view that draws filled pie slices, with setters that store colors, angles
 * and stroke width for subclasses. Its own onDraw sizes rect to the whole view and fills a full
 * disc in backgroundColor only when drawEnabled is set; subclasses call it first, then draw on top
 * using width, height and rect.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 进度视图
 */
public class Circle extends View {

	protected Paint paint, gradientPaint, sweepPaint;
	protected RectF rect;
	protected Context context;
	protected int width, height;
	/**
	 * Degrees run clockwise from three o'clock as Canvas measures them, so the default start of
	 * -90 is the top.
	 */
	protected float sweepAngle = 0;
	protected float startAngle = -90;
	protected int sweepColor = Color.parseColor("#5DBAF3");
	protected int backgroundColor = Color.WHITE;
	protected float strokeWidth = 20;
	/**
	 * Off here, so a plain Circle draws nothing.
	 */
	protected boolean drawEnabled = false;

	public Circle(Context context) {
		super(context);
		this.context = context;
		initPaints();
	}

	public Circle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints();
	}

	public Circle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaints();
	}

	protected void initPaints() {
		paint = new Paint();
		gradientPaint = new Paint();
		sweepPaint = new Paint();
		paint.setAntiAlias(true);
		gradientPaint.setAntiAlias(true);
		sweepPaint.setAntiAlias(true);
		rect = new RectF(0, 0, 0, 0);
	}

	/**
	 * 边框厚度
	 */
	public void setStrokeWidth(float strokeWidth) {
		// None of these setters calls invalidate, so a change shows at the next draw.
		this.strokeWidth = strokeWidth;
	}

	/**
	 * 背景颜色（边框间填充颜色）
	 */
	@Override
	public void setBackgroundColor(int backgroundColor) {
		// Overrides View's version: it only stores the disc color and does not set the view's
		// background.
		this.backgroundColor = backgroundColor;
	}

	/**
	 * 进度扇形的角度
	 */
	public void setSweepAngle(float sweepAngle) {
		this.sweepAngle = sweepAngle;
	}

	/**
	 * 扇形开始的角度
	 */
	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
	}

	/**
	 * 进度扇形的颜色
	 */
	public void setSweepColor(int sweepColor) {
		this.sweepColor = sweepColor;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		width = getWidth();
		height = getHeight();
		rect.set(0, 0, width, height);
		paint.setColor(backgroundColor);
		if (drawEnabled) {
			canvas.drawArc(rect, -90, 360, true, paint);
		}
	}
}
