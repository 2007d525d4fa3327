package com.garsaza.watermark.utils.animation;

import android.animation.TimeInterpolator;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates an int from a start value to an end value over a duration in milliseconds. Unlike
 * ValueAnimator it needs no Choreographer: it runs on the Looper of the thread that starts it (a
 * work HandlerThread in the players), or on the main Looper, and updates about every 16 ms from
 * SystemClock.uptimeMillis. The first update, with the start value, comes at once in start(); the
 * last one has exactly the end value.
 */
public class RendererAnimator extends Animator {

    public interface AnimatorUpdateListener {
        void onAnimationUpdate(RendererAnimator animation);
    }

    private static final long FRAME_INTERVAL_MS = 16;

    private final int mStartValue;
    private final int mEndValue;
    private long mDuration = 300;
    private TimeInterpolator mInterpolator;
    private final List<AnimatorUpdateListener> mUpdateListeners = new ArrayList<>();

    private Handler mHandler;
    private long mStartTime;
    private boolean mRunning;
    private int mAnimatedValue;

    private final Runnable mFrameRunnable = this::doFrame;

    private RendererAnimator(int startValue, int endValue) {
        mStartValue = startValue;
        mEndValue = endValue;
        mAnimatedValue = startValue;
    }

    /**
     * values are the start and end; one value animates from 0 to it.
     */
    public static RendererAnimator ofInt(int... values) {
        if (values.length == 1) {
            return new RendererAnimator(0, values[0]);
        }
        return new RendererAnimator(values[0], values[values.length - 1]);
    }

    @Override
    public RendererAnimator setDuration(long duration) {
        mDuration = Math.max(0, duration);
        return this;
    }

    /**
     * null means linear.
     */
    public void setInterpolator(TimeInterpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void addUpdateListener(AnimatorUpdateListener listener) {
        mUpdateListeners.add(listener);
    }

    /**
     * The current value, an Integer.
     */
    public Object getAnimatedValue() {
        return mAnimatedValue;
    }

    @Override
    public void start() {
        if (mRunning) {
            return;
        }
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        mRunning = true;
        mStartTime = SystemClock.uptimeMillis();
        for (AnimatorListener listener : new ArrayList<>(mListeners)) {
            listener.onAnimationStart(this);
        }
        animateValue(0f);
        if (mRunning) {
            mHandler.postDelayed(mFrameRunnable, FRAME_INTERVAL_MS);
        }
    }

    /**
     * Stops at the current value and reports onAnimationCancel, then onAnimationEnd. Does nothing
     * when not running.
     */
    @Override
    public void cancel() {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        mHandler.removeCallbacks(mFrameRunnable);
        for (AnimatorListener listener : new ArrayList<>(mListeners)) {
            listener.onAnimationCancel(this);
        }
        notifyEnd();
    }

    private void doFrame() {
        if (!mRunning) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - mStartTime;
        float fraction = mDuration == 0 ? 1f : Math.min(1f, (float) elapsed / mDuration);
        animateValue(fraction);
        if (!mRunning) {
            return;
        }
        if (fraction >= 1f) {
            mRunning = false;
            notifyEnd();
        } else {
            mHandler.postDelayed(mFrameRunnable, FRAME_INTERVAL_MS);
        }
    }

    private void animateValue(float fraction) {
        float interpolated = mInterpolator == null ? fraction : mInterpolator.getInterpolation(fraction);
        mAnimatedValue = fraction >= 1f ? mEndValue : mStartValue + Math.round((mEndValue - mStartValue) * interpolated);
        for (AnimatorUpdateListener listener : new ArrayList<>(mUpdateListeners)) {
            listener.onAnimationUpdate(this);
        }
    }

    private void notifyEnd() {
        for (AnimatorListener listener : new ArrayList<>(mListeners)) {
            listener.onAnimationEnd(this);
        }
    }
}
