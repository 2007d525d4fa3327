/*
 * Something drawn onto a canvas at a given time; the two-argument form passes a null crop
 * rectangle.
 */
package com.garsaza.watermark.renderer.export;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface IVideoDrawable {
    default void export(Canvas canvas, long timeUs) {
        export(canvas, timeUs, null);
    }

    void export(Canvas canvas, long timeUs, Rect videoCropRect);
}
