/*
 * Converts dp and sp values to pixels and back with the system display metrics, and reads the full
 * screen size from the default display.
 */
package com.garsaza.watermark.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtil {

    public final static ScreenUtil INSTANCE = new ScreenUtil();
    private float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    private float getScaledDensity() {
        return Resources.getSystem().getDisplayMetrics().scaledDensity;
    }

    /**
     * Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5, so
     * 28 px.
     */
    public final int dp2px(float dpValue) {
        float density = getDensity();
        return (int) (dpValue * density + 0.5f);
    }

    public final float px2dp(int pxValue) {

        float density = getDensity();

        return pxValue / density;

    }

    /**
     * getRealSize includes the system bars; a null context or an absent window service yields (0,
     * 0).
     */
    public final Point getScreenSize(Context context) {
        if (context == null) {
            return new Point(0, 0);
        }
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(size);
            return size;
        }
        return new Point(0, 0);
    }

    public final int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    public final int getScreenHeight(Context context) {
        return getScreenSize(context).y;
    }

    /**
     * scaledDensity also follows the user's font-size setting, unlike the density used by dp2px.
     */
    public final int sp2px(float spValue) {

        float fontScale = getScaledDensity();

        return (int) (spValue * fontScale + 0.5F);
    }



}
