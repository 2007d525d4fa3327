package com.garsaza.watermark.renderer.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

/**
 * FastH264Provider fed with whole bitmaps: each one is drawn, scaled to the frame, on the
 * encoder's canvas and becomes one frame. start, writeBitmapFrame and stop must run on one
 * thread, the one that holds the encoder's EGL context.
 */
public class H264Provider extends FastH264Provider {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public H264Provider(int width, int height, int frameRate, IProviderListener listener) {
        super(width, height, frameRate, listener);
    }

    public H264Provider(int width, int height, int frameRate, long baseTimeUs, IProviderListener listener) {
        super(width, height, frameRate, baseTimeUs, listener);
    }

    /**
     * Bitmaps given before start() or after stop(), and null ones, are ignored.
     */
    public void writeBitmapFrame(Bitmap bitmap) {
        if (bitmap == null || getEncoder(this) == null) {
            return;
        }
        Canvas canvas = lockCanvas();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), mPaint);
        unlockCanvasAndPost(canvas);
    }
}
