/*
 * Two-layer progress dial: a full disc filled with a sweep gradient, a blue-gradient pie slice for
 * the progress, and a smaller solid disc on top, each inset from the last. With drawEnabled off,
 * the base onDraw draws nothing but sets width, height and rect for these layers.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SweepGradient;
import android.util.AttributeSet;

import com.obdera.chinaacc.jijiao.pad.R;

/**
 * 两层进度视图
 */
public class ProgressCircle extends Circle {

	/**
	 * Outer disc colors, gold by default; the progress slice always uses blueGradientColors.
	 */
	private int[] gradientColors = goldGradientColors;
	/**
	 * Color stops for three-color gradients, so any array passed to setGradientColors must hold
	 * exactly three entries.
	 */
	private float[] gradientPositions = { 0f, 0.15f, 1f, };
	private SweepGradient sweepGradient;
	public static int[] blueGradientColors = { Color.parseColor("#5EB7EF"),
			Color.parseColor("#1D87C9"), Color.parseColor("#5EB7EF"), };
	public static int[] goldGradientColors = { Color.parseColor("#DEC68A"),
			Color.parseColor("#B28C67"), Color.parseColor("#DEC68A"), };
	public static int[] grayGradientColors = { Color.parseColor("#DEE2E7"),
			Color.parseColor("#A4A7AD"), Color.parseColor("#DEE2E7"), };
	public static int playIcon = R.drawable.rooundbox_image_play;
	public static int selectIcon = R.drawable.rooundbox_image_select;
	public static String continueStudyText = "继续学习";
	public static String selectCourseText = "选择课程";

	public ProgressCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ProgressCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressCircle(Context context) {
		super(context);
	}

	public void setGradientColors(int[] gradientColors) {
		this.gradientColors = gradientColors;
	}

	@Override
	protected void initPaints() {
		super.initPaints();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.translate(strokeWidth, strokeWidth);
		rect.set(0, 0, width - strokeWidth * 2, height - strokeWidth * 2);

		/* 大圆-渐变 */
		SweepGradient gradient = new SweepGradient(width / 2, height / 2,
				gradientColors, gradientPositions);
		gradientPaint.setShader(gradient);
		canvas.drawArc(rect, -90, 360, true, gradientPaint);

		/* 进度圆弧-渐变 */
		if (null == sweepGradient) {
			sweepGradient = new SweepGradient(width / 2, height / 2,
					blueGradientColors, gradientPositions);
			sweepPaint.setShader(sweepGradient);
		}
		canvas.drawArc(rect, startAngle, sweepAngle, true, sweepPaint);

		/* 内圆-纯色 */
		canvas.save();
		canvas.translate(strokeWidth / 2, strokeWidth / 2);
		// The insets add up: with width 100 and stroke 20, the gradient disc spans 20 to 80 and
		// this disc 30 to 70, leaving a 10-pixel band of both gradients.
		rect.set(0, 0, width - strokeWidth * 3, height - strokeWidth * 3);
		paint.setColor(backgroundColor);
		canvas.drawArc(rect, -90, 360, true, paint);

	}
}
