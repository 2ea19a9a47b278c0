/*
 * Detects a rightward swipe from a down/up pair and tests whether a touch falls within a view's
 * on-screen bounds.
 */
package com.obdera.chinaacc.jijiao.pad.util;

import android.view.MotionEvent;
import android.view.View;

public class TouchUtil {
	/**
	 * Recorded on ACTION_DOWN and shared by all callers.
	 */
	private static float lastX, lastY;

	public static boolean handleSwipe(MotionEvent ev, SwipeListener listener) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				float dx = ev.getX() - lastX;
				float dy = ev.getY() - lastY;
				float xoff = Math.abs(dx);
				float yoff = Math.abs(dy);
				if (!listener.isSwipeEnabled()) {
					return false;
				}
				// A right swipe needs more horizontal than vertical travel and more than 50 pixels
				// to the right; leftward swipes return false.
				if (xoff > yoff && dx > 50) {
					listener.onSwipeRight();
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * 测试touch坐标在一个View的内部
	 */
	public static boolean isInsideView(View v, MotionEvent event) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		// Raw coordinates are screen-based, matching getLocationOnScreen; points on the edges
		// count as inside.
		if (event.getRawX() < x || event.getRawX() > x + v.getWidth()
				|| event.getRawY() < y || event.getRawY() > y + v.getHeight()) {
			return false;
		} else {
			return true;
		}
	}


	public interface SwipeListener {
		public boolean isSwipeEnabled();

		public void onSwipeRight();
	}
}
