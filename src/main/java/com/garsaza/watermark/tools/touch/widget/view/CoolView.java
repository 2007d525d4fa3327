/*
 * Base for drawable items on a render surface that is reached only through a CoolViewListener.
 * Size queries and redraw requests are forwarded to that listener, and return 0 or do nothing when
 * it is null. Frame display is off by default; subclasses override the frame methods to support
 * selection.
 */
package com.garsaza.watermark.tools.touch.widget.view;

import android.content.Context;
import android.graphics.Canvas;

public abstract class CoolView {
    private CoolViewListener mCoolViewListener;
    private Context mContext;

    public CoolView(Context context, CoolViewListener listener) {
        this.mContext = context;
        this.mCoolViewListener = listener;
    }
    public abstract void release();
    public abstract void draw(Canvas canvas);
    public abstract void drawContent(Canvas canvas);

    /**
     * The default ignores the value, so isShowFrame stays false unless a subclass overrides both
     * methods.
     */
    public void setShowFrame(boolean currentIsSelect) {
        // NOOP
    }

    public boolean isShowFrame() {
        // NOOP
        return false;
    }

    public void drawShowFrame(Canvas canvas) {
        // NOOP
    }

    /**
     * Tells the host which view's frame to paint; MarkSystem's proxy stores the view for its draw
     * pass.
     */
    public final void notifyShowFrame(CoolView v) {
        if (mCoolViewListener != null) {
            mCoolViewListener.drawShowFrame(v);
        }
    }

    /**
     * Returns 0 when there is no listener, so any content sized from this value gets zero.
     */
    public final int getListenerWidth() {
        if (mCoolViewListener != null) {
            return mCoolViewListener.getWidth();
        }
        return 0;
    }

    public final int getListenerHeight() {
        if (mCoolViewListener != null) {
            return mCoolViewListener.getHeight();
        }
        return 0;
    }

    public final int getListenerMeasuredWidth() {
        if (mCoolViewListener != null) {
            return mCoolViewListener.getMeasuredWidth();
        }
        return 0;
    }

    public final int getListenerMeasuredHeight() {
        if (mCoolViewListener != null) {
            return mCoolViewListener.getMeasuredHeight();
        }
        return 0;
    }

    public Context getContext() {
        return mContext;
    }

    public void invalidate() {
        if (mCoolViewListener != null) {
            mCoolViewListener.invalidate();
        }
    }

    public void setListener(CoolViewListener listener) {
        this.mCoolViewListener = listener;
    }

    /**
     * Host-side contract: surface size, redraw requests, and which view's frame to draw.
     */
    public interface CoolViewListener {

        int getWidth();
        int getHeight();
        int getMeasuredWidth();
        int getMeasuredHeight();
        void postInvalidate();
        void invalidate();
        void drawShowFrame(CoolView v);
    }
}
