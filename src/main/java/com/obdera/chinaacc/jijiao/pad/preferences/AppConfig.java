/*
 * Holds one process-wide device key, null until some caller assigns it.
 */
package com.obdera.chinaacc.jijiao.pad.preferences;

public class AppConfig {

	public static String deviceKey;

}
