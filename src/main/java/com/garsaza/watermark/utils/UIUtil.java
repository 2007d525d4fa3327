package com.garsaza.watermark.utils;

import android.content.Context;

/**
 * Screen helpers. MainActivity fills sScreenHeight and sHasNotchScreen from its first laid-out
 * container; the tool screens read sHasNotchScreen to decide how the status bar is shown.
 */
public class UIUtil {

    /**
     * Height of the main container in pixels, 0 until MainActivity has been laid out.
     */
    public static int sScreenHeight;

    public static boolean sHasNotchScreen;

    /**
     * Density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
