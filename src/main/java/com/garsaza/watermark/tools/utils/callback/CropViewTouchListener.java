/*
 * Callbacks marking the start and end of a touch on a view and of automatic smoothing.
 */
package com.garsaza.watermark.tools.utils.callback;

import android.view.View;

/**
 * 功能：剪裁view点击
 */
public interface CropViewTouchListener {

    void onTouchStart(View view);

    void onTouchEnd(View view);

    void onAutoSmoothStart();

    void onAutoSmoothEnd();
}
