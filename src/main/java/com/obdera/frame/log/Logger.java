/*
 * Thin static wrappers over android.util.Log at four levels. String.valueOf turns a null message
 * into the text "null", so Log never receives null.
 */
package com.obdera.frame.log;

import android.util.Log;

/**
 * 日志
 */
public class Logger {

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * 按 format 格式化后记为 info；没有 args 时 format 原样输出
	 */
	public static void log(String tag, String format, Object... args) {
		// With args, a format that does not match them makes String.format throw; with no args,
		// percent signs are printed as they are.
		info(tag, args.length == 0 ? format : String.format(format, args));
	}
}
