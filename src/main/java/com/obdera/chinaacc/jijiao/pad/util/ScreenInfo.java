/*
 * Caches display size and density in static fields from init. Width and height are always stored
 * in portrait order. A tablet flag and scale factors are derived against a 480x800 base.
 */
package com.obdera.chinaacc.jijiao.pad.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenInfo {
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static float density;
    public static int densityDpi;
    public static float scale;// 基于480*800的比例
    public static float widthScale;
    public static float heightScale;
    public static boolean isTablet = false;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        int temp = 0;
        if (screenWidth > screenHeight) {
            temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
        density = context.getResources().getDisplayMetrics().density;
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // The pixel diagonal divided by 160*density is the diagonal in inches, and over 6 counts
        // as a tablet. For example, 800x1280 at density 1 gives about 9.4.
        if ((Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight))
                / (160 * density) > 6) {
            isTablet = true;
        } else {
            isTablet = false;
        }

        // Tablets keep scale 1; a 720-pixel-wide phone gets 1.5.
        if (isTablet) {
            scale = 1f;
        } else {
            scale = (float) screenWidth / 480;
        }
        widthScale = (float) screenWidth / 480;
        heightScale = (float) screenHeight / 800;
    }
}
