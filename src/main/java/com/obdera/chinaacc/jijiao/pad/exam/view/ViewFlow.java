/*
 * Horizontal pager that keeps a window of adapter pages as children laid side by side, each one
 * view wide, and moves between them by scrolling. fillViews rebuilds the window around current and
 * reuses each old child for its position. setSelection jumps straight to a page, snapTo animates
 * with the Scroller and computeScroll drives that animation. Touch handling drags the content and
 * picks a target page on release. The scroll position is measured from the first child, so every
 * change of firstPosition must be matched by a shift of the scroll.
 */
package com.obdera.chinaacc.jijiao.pad.exam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import com.obdera.chinaacc.jijiao.pad.R;

/**
 * 横向翻页的试题容器: one adapter view per page, a swipe moves one page. Only the shown page and
 * sidebuffer pages on each side are built. A change of the adapter's data rebinds them.
 */
public class ViewFlow extends ViewGroup {
	/**
	 * Release speed in pixels per second beyond which a fling moves one page in its direction,
	 * however short the drag was.
	 */
	private static final int SNAP_VELOCITY = 1000;

	private Adapter adapter;
	/**
	 * Number of pages built on each side of current; it defaults to 2 and can be overridden by the
	 * sidebuffer attribute, so by default at most five children exist.
	 */
	private int sideBuffer = 2;
	/** adapter position of the shown page */
	private int current;
	/** adapter position of the first child */
	private int firstPosition;
	private OnViewSwitchListener switchListener;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private float lastMotionX;
	private boolean dragging;

	/**
	 * Any data change rebuilds the window at the current position. The layout pass that fillViews
	 * requests then re-anchors the scroll on current when no slide is running.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
			sideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, sideBuffer);
			a.recycle();
		}
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		if (this.adapter != null) {
			// Unregisters from the previous adapter so its changes no longer rebuild this view.
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		// setSelection then shows the start page; with an empty adapter it returns early, and no
		// children are built until the data changes.
		adapter.registerDataSetObserver(dataObserver);
		setSelection(initialPosition);
	}

	public void setOnViewSwitchListener(OnViewSwitchListener listener) {
		this.switchListener = listener;
	}

	/** Shows the page at once and tells the listener. */
	public void setSelection(int position) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		// Stops any running slide so later computeScroll steps do not overwrite the jump.
		scroller.forceFinished(true);
		// Clamped to the adapter range: with 10 items, position 15 becomes 9 and -3 becomes 0.
		current = Math.max(0, Math.min(position, adapter.getCount() - 1));
		fillViews();
		// Before the first layout getWidth is 0, so this scroll is 0; onLayout then scrolls to the
		// right page once the width is known.
		scrollTo((current - firstPosition) * getWidth(), 0);
		notifySwitch();
	}

	/** Slides to the next page, if there is one. */
	public void showNext() {
		if (adapter != null && current < adapter.getCount() - 1) {
			snapTo(current + 1);
		}
	}

	private void snapTo(int position) {
		// fillViews may shift the window, and the children move with it, so the start scroll is
		// corrected by the difference to keep the visible content still. Example: width 800,
		// sideBuffer 2, current 5 to 6: oldFirst 3 and the new first 4, so scrollX 1600 becomes
		// 800, then slides to (6 - 4) * 800 = 1600.
		int oldFirst = firstPosition;
		boolean changed = position != current;
		current = position;
		fillViews();
		int width = getWidth();
		int startX = getScrollX() + (oldFirst - firstPosition) * width;
		scrollTo(startX, 0);
		// A 300 ms slide from the corrected start to the new current page, advanced frame by frame
		// in computeScroll.
		scroller.startScroll(startX, 0, (current - firstPosition) * width - startX, 0, 300);
		invalidate();
		// Snapping back to the same page after a short drag still animates but does not notify the
		// listener.
		if (changed) {
			notifySwitch();
		}
	}

	/** Builds the pages around current again, handing each page its old view to rebind. */
	private void fillViews() {
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		// Old children are keyed by adapter position, so a page still inside the new window is
		// passed back to getView as its convertView.
		SparseArray<View> old = new SparseArray<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.put(firstPosition + i, getChildAt(i));
		}
		// The InLayout variants avoid a layout request for each child; a single requestLayout
		// follows.
		removeAllViewsInLayout();
		if (count == 0) {
			requestLayout();
			return;
		}
		// Clamps current when the data shrank: if the count drops from 10 to 4 with current 7,
		// current becomes 3.
		current = Math.min(current, count - 1);
		// Example with sideBuffer 2: count 10 and current 1 give first 0 and last 3, which is four
		// children; current 9 gives first 7 and last 9.
		firstPosition = Math.max(0, current - sideBuffer);
		int last = Math.min(count - 1, current + sideBuffer);
		for (int pos = firstPosition; pos <= last; pos++) {
			View child = adapter.getView(pos, old.get(pos), this);
			LayoutParams params = child.getLayoutParams();
			// Pages that have no layout params fill the pager.
			if (params == null) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	private void notifySwitch() {
		if (switchListener != null) {
			// current - firstPosition is the child index of the shown page; for example, current 5
			// with first 3 gives child 2.
			switchListener.onViewSwitched(getChildAt(current - firstPosition), current);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every child gets exactly the pager's width. The pager's height is that of its tallest
		// child, resolved against the parent's spec.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i sits at i * width, so scrollX = (current - firstPosition) * width brings the
			// current page into view.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// While a slide runs, the scroller owns the position. Otherwise the scroll is re-anchored
		// on current, which also corrects it after fillViews or a size change.
		if (scroller.isFinished()) {
			scrollTo((current - firstPosition) * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the slide ends, which stops the redraw loop.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			// A touch during a running slide is taken at once, so the user can catch the moving
			// page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture is claimed only once its horizontal travel exceeds the touch slop; smaller
			// moves leave the events with the children.
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
				lastMotionX = ev.getX();
			}
			break;
		default:
			dragging = false;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || getChildCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		int width = getWidth();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left increases scrollX. The result is clamped between the first
			// and last child, so a drag cannot pass the window edges.
			int x = getScrollX() + (int) (lastMotionX - ev.getX());
			lastMotionX = ev.getX();
			scrollTo(Math.max(0, Math.min(x, (getChildCount() - 1) * width)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Units of 1000 give pixels per second. A positive velocity is a rightward fling,
			// which goes back one page.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getXVelocity();
			int target;
			if (velocity > SNAP_VELOCITY) {
				target = current - 1;
			} else if (velocity < -SNAP_VELOCITY) {
				target = current + 1;
			} else {
				// Without a fling, the page under the view's center wins: width 800, firstPosition
				// 3 and scrollX 1300 give (1300 + 400) / 800 = 2, which is position 5.
				target = width == 0 ? current : firstPosition + (getScrollX() + width / 2) / width;
			}
			// Clamping to the adapter range makes a fling past the first or last page snap back to
			// that page.
			snapTo(Math.max(0, Math.min(target, adapter.getCount() - 1)));
			// The tracker is recycled at the end of each gesture and obtained again on the next
			// touch event.
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}

	/** Told of the page shown after each switch and each setSelection. */
	public interface OnViewSwitchListener {
		void onViewSwitched(View view, int position);
	}
}
