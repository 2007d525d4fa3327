package com.media.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable whose content depends on a time, so it can be drawn at any (random) moment of its
 * duration. Times are in milliseconds. It draws the part mSrcBounds of its frame into getBounds(),
 * and its intrinsic size is the size of that part.
 */
public abstract class ARandomDrawable extends Drawable {

    /**
     * Part of the frame that is drawn, in frame pixels.
     */
    protected final Rect mSrcBounds = new Rect();

    /**
     * Ratio of the source size to the frame size the subclass keeps, e.g. 2 when a 1920x1080
     * video is held in 960x540 frames. 1 keeps frames at the source size.
     */
    protected float adjustScale = 1f;

    /**
     * Asks for the frame at userTime without waiting for it.
     */
    public abstract void prepare(long userTime);

    public abstract void prepare(long userTime, boolean preferFast);

    /**
     * Draws the frame at userTime into getBounds().
     */
    public abstract void draw(Canvas canvas, long userTime);

    /**
     * preferFast accepts the nearest key frame instead of the exact frame.
     */
    public abstract void draw(Canvas canvas, long userTime, boolean preferFast);

    public abstract void recycle();

    public abstract boolean isRecycled();

    /**
     * Duration in milliseconds.
     */
    public abstract long getDuration();

    public abstract void setCornerRadius(float cornerRadius);

    public void setSrcBounds(int left, int top, int right, int bottom) {
        mSrcBounds.set(left, top, right, bottom);
    }

    public float getAdjustScale() {
        return adjustScale;
    }

    @Override
    public int getIntrinsicWidth() {
        return mSrcBounds.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return mSrcBounds.height();
    }
}
