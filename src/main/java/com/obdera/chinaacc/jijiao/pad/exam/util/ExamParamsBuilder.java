/*
 * Copies optional base parameters into a fresh insertion-ordered map, so iteration follows the
 * order keys were added and the argument map is left unchanged.
 */
package com.obdera.chinaacc.jijiao.pad.exam.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 考试接口的请求参数
 */
public class ExamParamsBuilder {

	/**
	 * A new map for the query parameters of an exam request, holding the given ones if any; the
	 * caller puts the rest in.
	 */
	public static Map<String, String> createParams(Map<String, String> params) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// A null argument gives an empty map.
		if (params != null) {
			map.putAll(params);
		}
		return map;
	}
}
