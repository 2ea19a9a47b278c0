/*
 * Counts down but formats the time elapsed since the start rather than the time remaining. Each
 * tick forwards the remaining milliseconds to an optional listener, then stores the elapsed
 * milliseconds and an mm:ss or hh:mm:ss text for the getters. onFinish cancels the timer.
 */
package com.obdera.chinaacc.jijiao.pad.exam.util;

import android.os.CountDownTimer;

public class ExamCountDownTimer extends CountDownTimer {
	private OnTickListener listener;
	private String timeText;
	private long elapsedMillis;
	private long totalMillis;

	public ExamCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		// Kept so each tick can derive the elapsed time from the remaining time.
		this.totalMillis = millisInFuture;
	}

	public ExamCountDownTimer() {
		// The default is one hour with a one-second tick; the single-argument constructor uses a
		// 300 ms tick instead.
		this(3600 * 1000, 1000);
	}

	public ExamCountDownTimer(long millis) {
		this(millis, 300);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (listener != null) {
			listener.onTick(millisUntilFinished);
		}
		// Elapsed time. With total 3600000 and 3540000 left, this is 60000 and shows "01:00".
		// elapsedMillis stores this value.
		long elapsedTime = totalMillis - millisUntilFinished;
		int hour = (int) (elapsedTime / (1000 * 60 * 60));
		int minute = (int) (elapsedTime / (1000 * 60) % 60);
		int second = (int) (elapsedTime % (1000 * 60) / 1000);
		String hour_str = hour < 10 ? "0" + hour : "" + hour;
		String minute_str = minute < 10 ? "0" + minute : "" + minute;
		String second_str = second < 10 ? "0" + second : "" + second;
		// The hour part is dropped when it is 00: 3723000 ms elapsed gives 01:02:03, while 62000
		// ms gives 01:02. Until the first tick, timeText is null and elapsedMillis is 0.
		timeText = "00".equals(hour_str) ? "" : hour_str + ":";
		timeText += minute_str + ":" + second_str;
		elapsedMillis = elapsedTime;
	}

	@Override
	public void onFinish() {
		// onFinish does not update timeText or elapsedMillis, so they keep the values from the
		// last tick.
		cancelTimer();
	}

	public void cancelTimer() {
		cancel();
	}

	public long getElapsedMillis() {
		return elapsedMillis;
	}

	/**
	 * 取得显示的时间
	 */
	public String getTimeText() {
		return timeText;
	}

	public void setListener(OnTickListener listener) {
		this.listener = listener;
	}

	public interface OnTickListener {
		void onTick(long millisUntilFinished);
	}
}
