/*
 * Reports whether a call comes within a given number of milliseconds of the previous call. All
 * callers share one static timestamp.
 */
package com.obdera.chinaacc.jijiao.pad.util;

/**
 * 用于防止点击过快的工具插件
 *
 */
public class ClickThrottle {

    public static long lastClickTime = 0L;

    // 双击间隔
    public static boolean isWithinThrottle(int intervalMillis) {
        long cTime = System.currentTimeMillis();
        boolean within = false;
        if (cTime - lastClickTime < intervalMillis) {
            lastClickTime = cTime;
            within = true;
        } else {
            lastClickTime = cTime;
        }
        return within;
    }

}
