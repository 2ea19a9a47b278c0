/*
 * Draws a score gauge: a grey full ring, a gradient arc that grows clockwise from the top, and a
 * number in the centre with a unit label beside it. setData stores the target value and the arc's
 * total angle, and resetAnimation splits both into equal per-frame steps. Each onDraw paints the
 * current state, adds one step and calls invalidate, so the gauge counts up over stepCount frames.
 * onMeasure must run before drawing because it supplies the centre and radius that onDraw and the
 * lazily built gradient use.
 */
package com.obdera.chinaacc.jijiao.pad.exam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

public class CirclePieView extends View {
    // 文字相关
    // 最大数值
    private float maxValue = 90.5f;
    // 文字
    private String unitText = "分";
    // 文字之间的间距
    private int unitMargin = 8;
    // 字体大小
    private float valueTextSize = 60;
    private float unitTextSize = 25;

    // 画笔相关
    // 圆环画笔
    private Paint ringPaint;
    // 写内容画笔
    private Paint valuePaint;
    // 数字描述画笔
    private Paint labelPaint;
    // 进度画笔
    private Paint progressPaint;
    // 画圆弧的矩形区域
    private RectF arcRect = new RectF();
    // 文字的矩形区域
    private Rect textBounds = new Rect();
    // 渐变
    private SweepGradient sweepGradient;
    private int[] gradientColors = new int[] { Color.parseColor("#60BAF3"),
	    Color.parseColor("#028BE2"), Color.parseColor("#60BAF3") };
    private float[] gradientPositions = new float[] { 0, 0.15f, 1 };

    // 尺寸
    private int viewWidth;
    private int viewHeight;
    // 圆环半径
    private float radius;

    // 起始角度
    private float startAngle = -90;
    // 角度总值
    private float sweepAngle = 300;
    // 当前角度
    private float currentSweep = 0;

    // 动画属性值
    // 当前数字
    private float currentValue = 0;
    // 递增步长 角度
    private float stepAngle;
    // 递增步长 数字
    private float stepValue;
    // 递增总共步长
    private int stepCount = 50;
    // 当前步长
    private int stepIndex = 0;

    private DecimalFormat valueFormat = new DecimalFormat("#.#");

    private float ratio = 0.18f;

    // 中心坐标
    private int centerX, centerY;

    public CirclePieView(Context context) {
	super(context);
	initPaints();
    }

    public CirclePieView(Context context, AttributeSet attrs) {
	super(context, attrs);
	initPaints();
    }

    public CirclePieView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	initPaints();
    }

    /**
     * step is the value of one full circle, so the arc covers maxValue/step of 360 degrees; for
     * example maxValue 45 and step 90 give a 180 degree sweep.
     */
    public void setData(float maxValue, float step) {
	this.maxValue = maxValue;
	this.sweepAngle = (360f / step) * maxValue;
	this.currentSweep = 0;
	this.currentValue = 0;
	// Must follow the assignments above, since the per-frame steps are computed from the new
	// sweepAngle and maxValue.
	resetAnimation();
	invalidate();
    }

    /**
     * 初始化各个画笔
     */
    private void initPaints() {
	// Replaces the pixel defaults of the fields with sizes in dp, so the text scales with screen
	// density.
	valueTextSize = dp2px(getContext(), 40);
	unitTextSize = dp2px(getContext(), 20);
	// 文字画笔
	valuePaint = new Paint();
	valuePaint.setColor(Color.parseColor("#008DE8"));
	valuePaint.setTextSize(valueTextSize);
	valuePaint.setAntiAlias(true);

	// 文字画笔
	labelPaint = new Paint();
	labelPaint.setColor(Color.parseColor("#3D3D3D"));
	labelPaint.setTextSize(unitTextSize);
	labelPaint.setAntiAlias(true);

	// 圆环画笔
	ringPaint = new Paint();
	ringPaint.setColor(Color.parseColor("#E0E4EA"));
	ringPaint.setAntiAlias(true);
	ringPaint.setStyle(Paint.Style.STROKE);
	// The stroke width is in raw pixels, and onMeasure subtracts the same 10 from the radius.
	ringPaint.setStrokeWidth(10);

	// 画进度画笔
	progressPaint = new Paint();
	progressPaint.setColor(Color.parseColor("#5DBDF8"));
	progressPaint.setAntiAlias(true);
	progressPaint.setStyle(Paint.Style.STROKE);
	progressPaint.setStrokeWidth(10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
	// "#.#" keeps at most one decimal, so 45.0 shows as "45" and 22.5 as "22.5".
	String value = valueFormat.format(currentValue);
	valuePaint.getTextBounds(value, 0, value.length(), textBounds);
	float textWidth = textBounds.width();
	float textHeight = textBounds.height();
	// 画圆环
	canvas.drawCircle(centerX, centerY, radius, ringPaint);
	// 画数字
	canvas.drawText(value, centerX - textWidth / 2, centerY + textHeight
		/ 2, valuePaint);
	// 画数字描述
	canvas.drawText(unitText, centerX + textWidth / 2 + unitMargin, centerY
		- textHeight / 2, labelPaint);
	// 画进度圆弧
	arcRect.set(centerX - radius, centerY - radius, centerX + radius,
		centerY + radius);
	// Built once, on the first draw, because the centre is only known after measuring; later size
	// changes keep this first centre.
	if (sweepGradient == null) {
	    sweepGradient = new SweepGradient(centerX, centerY, gradientColors,
		    gradientPositions);
	    progressPaint.setShader(sweepGradient);
	}
	// Starts at -90 degrees (12 o'clock) and sweeps clockwise by the angle reached so far.
	canvas.drawArc(arcRect, startAngle, currentSweep, false, progressPaint);
	// Each frame adds one step and schedules another draw; after 50 steps currentSweep reaches
	// sweepAngle and currentValue reaches maxValue, give or take float rounding, and the redraw
	// from the last step shows the final state.
	if (stepIndex < stepCount) {
	    currentSweep += stepAngle;
	    currentValue += stepValue;
	    invalidate();
	    stepIndex++;
	}
    }

    /**
     * Restarts the count-up; setData zeroes the current angle and value before calling this.
     */
    private void resetAnimation() {
	stepIndex = 0;
	stepAngle = sweepAngle / stepCount;
	stepValue = maxValue / stepCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	viewWidth = getMeasuredWidth();
	viewHeight = getMeasuredHeight();
	// The radius comes from the height alone, less 10 px so the stroke stays inside; the ring only
	// fits sideways when the width is at least the height.
	radius = viewHeight / 2 - 10;
	centerX = viewWidth / 2;
	centerY = viewHeight / 2;

    }

    /** 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
    public static int dp2px(Context context, float dpValue) {
	final float scale = context.getResources().getDisplayMetrics().density;
	// Adding 0.5 before the cast rounds to the nearest pixel: 40 dp at density 1.5 gives 60.5,
	// which becomes 60.
	return (int) (dpValue * scale + 0.5f);
    }

}
