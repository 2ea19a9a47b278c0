package com.obdera.lib.util;

/**
 * 数字转换
 */
public class NumberUtils {

	/**
	 * 把文本转成整数，不是整数时为0
	 */
	public static int parse(String text) {
		try {
			// Null, blank, decimal or out-of-range text all throw and become 0, e.g. " 42 " gives
			// 42 but "4.2" gives 0.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
