/*
 * Horizontal slider drawn from three bitmaps: a grey track and a yellow fill, both stretched to
 * the screen width, plus a thumb image. onMeasure centres the track in the view and derives the
 * thumb's travel limits; onDraw paints the track, the fill clipped at the thumb's centre, the
 * thumb, and a percentage label. Touches go through a GestureDetector: a press is accepted only on
 * the thumb, and scrolling moves the thumb within its limits and records progress. setProgress
 * sets the position in code, and the shared progressSet flag makes later measures restore that
 * position.
 */
package com.obdera.chinaacc.jijiao.pad.exam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.obdera.chinaacc.jijiao.pad.R;

/**
 * 进度条
 * 
 * 
 */
public class MyProgressBar extends View {

    /**
     * 图片
     */
    private Bitmap thumbBitmap, grayBitmap, yellowBitmap;
    private int viewWidth, viewHeight;

    /** 拖动手势 */
    private GestureDetector gestureDetector;

    /** 进度图标宽高 */
    private int thumbWidth, thumbHeight;

    /** 进度图标位置 */
    private int thumbLeft, thumbTop;

    /** 进度条的位置、宽高 */
    private int barLeft, barTop, barWidth, barHeight;

    /** 移动的最小位置和最大位置 */
    private int minThumbX, maxThumbX;

    private int dragRange;

    /** 百分比系数，即一个像素等于几个百分点 */
    private float percentScale;

    /** 是否可以被拖动 */
    private boolean draggable = true;

    /** 进度图标中点X轴座标 */
    private int thumbCenterX;
    private Paint barPaint, textPaint;

    private int touchSlop = 10;

    private Rect touchRect = new Rect();

    public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);

	initViews(context);
    }

    public MyProgressBar(Context context) {
	super(context);

	initViews(context);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
	super(context, attrs);

	initViews(context);
    }

    private void initViews(Context context) {

	thumbBitmap = BitmapFactory.decodeResource(getResources(),
		R.drawable.exam_yellow_progress_bar_circle);
	Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(),
		R.drawable.exam_yellow_progress_bar_gray);

	Bitmap progressBitmap = BitmapFactory.decodeResource(getResources(),
		R.drawable.exam_yellow_progress_bar_yellow);

	thumbWidth = thumbBitmap.getWidth();
	thumbHeight = thumbBitmap.getHeight();

	WindowManager windowManager = (WindowManager) context
		.getSystemService(Context.WINDOW_SERVICE);
	Display display = windowManager.getDefaultDisplay();
	int screenWidth = display.getWidth();

	// The track is as wide as the screen, whatever the view's width; barLeft centres it within the
	// view.
	grayBitmap = Bitmap.createScaledBitmap(bgBitmap, screenWidth,
		bgBitmap.getHeight(), true);

	yellowBitmap = Bitmap.createScaledBitmap(progressBitmap, screenWidth,
		progressBitmap.getHeight(), true);

	barPaint = new Paint();
	barPaint.setAntiAlias(true);
	barPaint.setColor(Color.BLACK);

	barWidth = yellowBitmap.getWidth();
	barHeight = yellowBitmap.getHeight();

	textPaint = new Paint();
	textPaint.setAntiAlias(true);
	textPaint.setColor(Color.parseColor("#777777"));
	// Text size is 5% of the bar width, e.g. 40 px on an 800 px bar.
	textPaint.setTextSize(barWidth * 0.05f);

	// 普通滚动操作
	gestureDetector = new GestureDetector(
		new GestureDetector.OnGestureListener() {

		    @Override
		    public boolean onDown(MotionEvent e) {
			// Returning false for a press off the thumb means the view gets no further events of
			// that gesture, so drags that start elsewhere are ignored.
			return isThumbTouched(e);
		    }

		    @Override
		    public void onShowPress(MotionEvent e) {
		    }

		    @Override
		    public boolean onSingleTapUp(MotionEvent e) {

			return false;
		    }

		    @Override
		    public boolean onScroll(MotionEvent e1, MotionEvent e2,
			    float distanceX, float distanceY) {
			if (!draggable)
			    return false;
			// distanceX is the previous x minus the current x, so subtracting it moves the thumb
			// along with the finger.
			thumbLeft -= distanceX;
			if (thumbLeft < minThumbX)
			    thumbLeft = minThumbX;
			if (thumbLeft > maxThumbX)
			    thumbLeft = maxThumbX;

			thumbCenterX = thumbLeft + thumbWidth / 2;
			// Maps the thumb's offset to 0-100: 0 at minThumbX and 100 at maxThumbX.
			progress = (thumbLeft - minThumbX) * 100f / dragRange;
			progressSet = true;
			invalidate();

			return false;
		    }

		    @Override
		    public void onLongPress(MotionEvent e) {
		    }

		    @Override
		    public boolean onFling(MotionEvent e1, MotionEvent e2,
			    float velocityX, float velocityY) {

			return false;
		    }

		});

    }

    @Override
    protected void onDraw(Canvas canvas) {
	// 画背景
	canvas.drawBitmap(grayBitmap, barLeft, barTop, barPaint);

	// 画进度
	canvas.save();
	// Clips the fill at the thumb's centre, so yellow shows only from the track start to the
	// thumb.
	canvas.clipRect(barLeft, barTop, thumbCenterX, barTop + barHeight);
	canvas.drawBitmap(yellowBitmap, barLeft, barTop, barPaint);
	canvas.restore();

	// 画游标
	canvas.drawBitmap(thumbBitmap, thumbLeft, thumbTop, barPaint);

	// The label is the thumb centre as a percentage of the view width, not the stored progress; in
	// a 1000 px view a centre at 500 shows "50%".
	canvas.drawText((int) (thumbCenterX * percentScale) + "%", barWidth
		- thumbWidth * 2, barTop - thumbHeight / 2, textPaint);

	super.onDraw(canvas);
    }

    private boolean progressSet;
    /** 设置或拖动到的进度(0-100) */
    private float progress;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	// Positions are recomputed on every measure, in the view's own coordinates. Once setProgress
	// or a drag has run, the thumb is put back at that progress instead of the start.
	viewWidth = getMeasuredWidth();
	viewHeight = getMeasuredHeight();

	percentScale = 100f / viewWidth;

	// The thumb starts centred on the left end of the track, i.e. at progress 0.
	thumbLeft = (viewWidth - grayBitmap.getWidth()) / 2 - thumbWidth / 2;

	thumbTop = 0;

	barLeft = (viewWidth - grayBitmap.getWidth()) / 2;

	// Puts the bottom of the track at the thumb's vertical centre: with a 40 px thumb and a 10 px
	// track, barTop is 10 and the track ends at 20.
	barTop = thumbHeight / 2 - grayBitmap.getHeight();

	minThumbX = barLeft - thumbWidth / 2;

	maxThumbX = barLeft + grayBitmap.getWidth() - thumbWidth / 2;

	// Equals the track's width, since the two limits differ by exactly that width.
	dragRange = maxThumbX - minThumbX;

	thumbCenterX = thumbLeft + thumbWidth / 2;
	if (progressSet) {
	    // For example, progress 50 with dragRange 800 and barLeft 0 puts the centre at 400.
	    thumbCenterX = barLeft + (int) (progress * dragRange / 100);
	    thumbLeft = thumbCenterX - thumbWidth / 2;
	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

	return gestureDetector.onTouchEvent(event);
    }

    /**
     * 判断触摸位置是否触摸中按钮
     */
    private boolean isThumbTouched(MotionEvent event) {
	int x = (int) event.getX();
	int y = (int) event.getY();

	// The hit area is the thumb's bounds widened by touchSlop (10 px) on every side.
	int l = thumbLeft - touchSlop;
	int r = thumbLeft + thumbWidth + touchSlop;
	int t = thumbTop - touchSlop;
	int b = thumbTop + thumbHeight + touchSlop;

	touchRect.set(l, t, r, b);

	return touchRect.contains(x, y);
    }

    /**
     * 设置进度，设置后测量时不再重置位置
     * 
     * @param progress
     *            (0-100)
     */
    public void setProgress(int progress) {
	if (progress < 0)
	    progress = 0;
	if (progress > 100)
	    progress = 100;
	// Integer math truncates: progress 33 on an 800 px range gives 264. Before the first measure
	// barLeft and dragRange are 0, but onMeasure later recomputes the position from the stored
	// progress.
	thumbCenterX = barLeft + progress * dragRange / 100;

	thumbLeft = thumbCenterX - thumbWidth / 2;

	this.progress = progress;
	progressSet = true;

	invalidate();
    }

    /**
     * 设置进度条是否可以被拖动
     */
    public void setDraggable(boolean drag) {
	// Only onScroll checks this flag, so a press on the thumb is still accepted while dragging is
	// off.
	draggable = drag;
    }
}
