package com.garsaza.watermark.utils;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger pinch detector. While two or more pointers are down, each move reports the change of
 * the distance between the first two pointers as a scale factor (current span / previous span).
 */
public class ScaleGestureDetector {

    public interface OnScaleGestureListener {
        /**
         * Returning true accepts the step, so the next factor is measured from the current span.
         */
        boolean onScale(ScaleGestureDetector detector);

        boolean onScaleBegin(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);
    }

    public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    private final OnScaleGestureListener mListener;
    private boolean mInProgress;
    private float mPrevSpan;
    private float mCurrSpan;

    public ScaleGestureDetector(Context context, OnScaleGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            if (mInProgress) {
                mCurrSpan = span(event, -1);
                if (mListener.onScale(this)) {
                    mPrevSpan = mCurrSpan;
                }
            }
            return true;
        }
        // Any change in the set of pointers ends the pinch; it restarts from the pointers that stay
        // down when at least two of them are left.
        if (mInProgress) {
            mListener.onScaleEnd(this);
            mInProgress = false;
        }
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int remaining = event.getPointerCount() - (skip >= 0 ? 1 : 0);
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL && remaining >= 2) {
            mPrevSpan = mCurrSpan = span(event, skip);
            mInProgress = mPrevSpan > 0 && mListener.onScaleBegin(this);
        }
        return true;
    }

    /**
     * Distance between the first two pointers, leaving out the one at skipIndex.
     */
    private static float span(MotionEvent event, int skipIndex) {
        int first = -1;
        int second = -1;
        for (int i = 0; i < event.getPointerCount() && second < 0; i++) {
            if (i == skipIndex) {
                continue;
            }
            if (first < 0) {
                first = i;
            } else {
                second = i;
            }
        }
        if (second < 0) {
            return 0;
        }
        float dx = event.getX(first) - event.getX(second);
        float dy = event.getY(first) - event.getY(second);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The factor since the last accepted step: 1 when nothing changed or no span is known.
     */
    public float getScaleFactor() {
        return mPrevSpan > 0 ? mCurrSpan / mPrevSpan : 1f;
    }
}
