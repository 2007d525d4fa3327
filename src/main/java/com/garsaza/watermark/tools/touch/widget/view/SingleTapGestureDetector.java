/*
 * Reports a single tap when ACTION_UP follows ACTION_DOWN within 200 ms and within 50 px of the
 * down point on each axis, in raw screen coordinates. The down time and point are shared state
 * across events; a zeroed downTime blocks the tap. Example: down at (100,100), up at (130,120)
 * after 150 ms fires; the same up after 250 ms does not.
 */
package com.garsaza.watermark.tools.touch.widget.view;

import android.util.Log;
import android.view.MotionEvent;

/**
 * 功能：短按手势监听类
 */
public class SingleTapGestureDetector {
    private static final String TAG = "SingleTapGesture";
    private SingleTapListener mListener;
    private long downTime;
    private float downX;
    private float downY;

    public SingleTapGestureDetector(SingleTapListener listener) {
        this.mListener = listener;
    }

    public void onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "ACTION_DOWN");
                downTime = System.currentTimeMillis();
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving more than 50 px clears the down time, so the later ACTION_UP cannot fire
                // even if the finger returns.
                if (Math.abs(event.getRawX() - downX) > 50 || Math.abs(event.getRawY() - downY) > 50) {
                    downTime = 0;
                    downX = 0;
                    downY = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.i(TAG, "ACTION_UP");
                long currentTime = System.currentTimeMillis();
                if (downTime > 0 && (currentTime - downTime) < 200 && Math.abs(event.getRawX() - downX) <= 50 && Math.abs(event.getRawY() - downY) <= 50) {
                    mListener.onSingleTap(event);
                }

                downTime = 0;
                downX = 0;
                downY = 0;
                break;
            // Any other masked action, such as a second pointer or a cancel, clears the state and
            // ends the tap.
            default:
                downTime = 0;
                downX = 0;
                downY = 0;
                break;
        }
    }

    public interface SingleTapListener {
        void onSingleTap(MotionEvent e);
    }
}
