/*
 * Static date helpers built on SimpleDateFormat and Calendar. Each call makes its own formatter,
 * so no formatter is shared between threads. daysBetween compares calendar days in the default
 * time zone: startOfDay snaps both dates to midnight before subtracting.
 */
package com.obdera.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期和时间的格式
 */
public class DateUtils {

	/**
	 * 日期，如 2015-03-09
	 */
	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/**
	 * 日期和时间，如 2015-03-09 08:05:02
	 */
	public static String formatDateTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	/**
	 * 按 pattern 解析日期
	 */
	public static Date parse(String text, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern, Locale.US).parse(text);
	}

	/**
	 * 从 from 到 to 相隔的天数（按日历日算），to 在前时为负数
	 */
	public static int daysBetween(Date from, Date to) {
		// 四舍五入：夏令时那天只有23或25小时
		return (int) Math.round((startOfDay(to) - startOfDay(from)) / (24.0 * 60 * 60 * 1000));
	}

	/**
	 * 秒数转成 时:分:秒，如 3725 为 01:02:05
	 */
	public static String formatSeconds(int seconds) {
		// Hours are not capped at 24, e.g. 90000 gives 90000/3600 = 25, so 25:00:00; for 3725 the
		// fields are 3725/3600 = 1, 125/60 = 2 and 3725%60 = 5.
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600,
				seconds % 3600 / 60, seconds % 60);
	}

	private static long startOfDay(Date date) {
		// Uses the default time zone, so the midnight found, and with it the result of
		// daysBetween, follows the device setting.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
