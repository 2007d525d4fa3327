package com.garsaza.watermark.renderer.video.videodrawable;

import android.graphics.Bitmap;

/**
 * A bitmap with the size it stands for.
 */
public class BitmapInfo {
    public final Bitmap bitmap;
    public final int width;
    public final int height;

    public BitmapInfo(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }
}
