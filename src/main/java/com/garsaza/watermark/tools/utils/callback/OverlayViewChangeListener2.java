/*
 * Adds to OverlayViewChangeListener's callbacks a scale change given with pivot coordinates px and
 * py.
 */
package com.garsaza.watermark.tools.utils.callback;

import android.graphics.RectF;

/**
 * 功能：OverlayView更改监听
 */
public interface OverlayViewChangeListener2 {

    void onCropRectUpdated(RectF cropRect);

    void postTranslate(float deltaX, float deltaY);

    void postScale(float deltaScale, float px, float py);

}
