/*
 * Applies paired slide-in and slide-out transition animations when an activity opens or closes.
 */
package com.garsaza.watermark.utils;

import android.app.Activity;

import com.garsaza.watermark.R;

/**
 * 动画切换工具类
 */
public class AnimUtil {
    /**
     * activity动画
     * @param context
     */
    public static void startActivity(Activity context){
        // overridePendingTransition only affects the transition just started, so call this right
        // after startActivity.
        context.overridePendingTransition(R.anim.activity_right_show_in,R.anim.activity_left_show_out);
    }

    /**
     * activity关闭动画
     * @param context
     */
    public static void closeActivity(Activity context){
        // Call this right after finish() so the closing transition uses these animations.
        context.overridePendingTransition(R.anim.activity_left_show_in,R.anim.activity_right_show_out);
    }
}
