/*
 * Turns a yyyy-MM-dd HH:mm:ss timestamp into a coarse relative label, based on the milliseconds
 * between that time and now.
 */
package com.obdera.chinaacc.jijiao.pad.exam.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化工具类
 */
public class TimeAgoFormatter {
	public static String formatTimeAgo(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date now = new Date();
		long minus = now.getTime() - date.getTime();
		// Days are truncated. Under one day the label shows hours, or 刚刚 under one hour; 1 to 29
		// days show 天前, 30 to 364 days show months of 30 days, and 365 days or more show years of
		// 365 days. For example, 45 days gives 1月前.
		int days = (int) (minus / 1000 / 60 / 60 / 24);
		String formatTime = "";
		if (days == 0) {
			int hours = (int) (minus / 1000 / 60 / 60);
			if (hours == 0) {
				formatTime = "刚刚";
			} else {
				formatTime = hours + "小时前";
			}
		} else {
			if (days < 30 && days > 0) {
				formatTime = days + "天前";
			} else if (days >= 365) {
				formatTime = (int) (minus / 1000 / 60 / 60 / 24 / 365)
						+ "年前";
			} else if (days >= 30) {
				formatTime = (int) (minus / 1000 / 60 / 60 / 24 / 30) + "月前";
			}
		}
		return formatTime;
	}
}
