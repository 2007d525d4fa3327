/*
 * Entry point for raw touches. onTouch maps each event through matrix and hands it to
 * dispatchTouchEvent while the subclass lock is held. It then feeds the same event to a single-tap
 * detector, whose callback runs handleTap. A listener, if set, hears about touch down, the end of
 * a gesture, and taps that no view claimed.
 */
package com.garsaza.watermark.tools.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.garsaza.watermark.tools.touch.widget.view.SingleTapGestureDetector;

public abstract class TouchSystem implements View.OnTouchListener, SingleTapGestureDetector.SingleTapListener {
    public final Context context;
    /**
     * Starts as the identity matrix; onTouch applies it to every event, mapping view coordinates
     * into the system's own space.
     */
    public final Matrix matrix = new Matrix();
    private TouchSystemListener touchListener;
    private SingleTapGestureDetector mGestureDetector;

    public TouchSystem(Context context) {
        this.context = context;
        mGestureDetector = new SingleTapGestureDetector(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent sourceEvent) {
        int action = sourceEvent.getAction() & 0xFF;
        if (action == MotionEvent.ACTION_DOWN) {
            if (null != touchListener) {
                touchListener.onViewTouchDown();
            }
        }
        // transform changes the event in place, so the gesture detector below also sees the mapped
        // coordinates.
        sourceEvent.transform(matrix);
        lock();
        try {
            dispatchTouchEvent(sourceEvent);
        } finally {
            unlock();
        }
        // Runs after unlock, so a handleTap call triggered from here takes the lock on its own.
        mGestureDetector.onTouchEvent(sourceEvent);
        checkCancel(action);
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    private void checkCancel(int action) {
        // Runs after the gesture detector has already seen the final up or cancel event.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (null != touchListener) {
                touchListener.onViewTouchCancel();
            }
        }
    }

    public abstract boolean dispatchTouchEvent(MotionEvent sourceEvent);

    public abstract boolean handleTap(MotionEvent sourceEvent);

    public abstract void lock();

    public abstract void unlock();

    @Override
    public void onSingleTap(MotionEvent e) {
        // The listener hears of a blank click only when handleTap declines the tap.
        if (handleTap(e)) {
            return;
        }
        if (null != touchListener) {
            touchListener.onBlankClick();
        }
    }

    public void setTouchListener(TouchSystemListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface TouchSystemListener {
        void onViewTouchCancel();

        void onViewTouchDown();

        void onBlankClick();
    }
}
