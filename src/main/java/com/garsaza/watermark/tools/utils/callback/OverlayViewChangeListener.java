/*
 * Callbacks for an updated crop rectangle and for a translation by x and y deltas.
 */
package com.garsaza.watermark.tools.utils.callback;

import android.graphics.RectF;

/**
 * 功能：OverlayView更改监听
 */
public interface OverlayViewChangeListener {

    void onCropRectUpdated(RectF cropRect);

    void postTranslate(float deltaX, float deltaY);

}
