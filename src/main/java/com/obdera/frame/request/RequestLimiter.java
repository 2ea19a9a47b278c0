/*
 * Limits requests per key by storing the last request time, in milliseconds, in its own
 * preferences file. Callers check canRequest and call saveRequestTime after sending; clearRecord
 * makes the next check pass.
 */
package com.obdera.frame.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * 按 key 限制请求次数：记下请求时间后，若干天内不再请求
 */
public class RequestLimiter {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * key 没有记录，或记录已超过 days 天时可以请求
	 */
	public static boolean canRequest(int days, String key) {
		long last = getPrefs().getLong(key, 0);
		// Example: with days 7, a record 6 days old gives false and one 7 or more days old gives
		// true, while days 0 always allows. A stored 0 counts as no record, and days * DAY is
		// computed as a long because DAY is a long.
		return last == 0 || System.currentTimeMillis() - last >= days * DAY;
	}

	/**
	 * 记下 key 的请求时间
	 */
	public static void saveRequestTime(String key) {
		getPrefs().edit().putLong(key, System.currentTimeMillis()).commit();
	}

	/**
	 * 删除 key 的记录，下次即可请求
	 */
	public static void clearRecord(String key) {
		getPrefs().edit().remove(key).commit();
	}

	private static SharedPreferences getPrefs() {
		return BaseApplication.context.getSharedPreferences("request_limiter",
				Context.MODE_PRIVATE);
	}
}
