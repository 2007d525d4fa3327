package com.garsaza.watermark.tools.clipVideoDuration;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 按固定间隔周期回调的计时器
 */
public abstract class AutoTimer {

    private final long mCountdownInterval;

    private long currentTick = 0;
    private boolean mCancelled = false;


    private static final int MSG = 1;

    /**
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public AutoTimer(long countDownInterval) {
        // Intervals under 10 ms are replaced by 100 ms rather than raised to 10 ms.
        if (countDownInterval < 10) {
            countDownInterval = 100;
        }
        mCountdownInterval = countDownInterval;
    }

    /**
     * Cancel the timer.
     */
    public final synchronized void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }


    /**
     * Start the timer.
     */
    public final synchronized AutoTimer start() {
        mCancelled = false;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }


    /**
     * Callback fired on regular interval.
     *
     * @param currentTick The time elapsed since the timer was created, in steps of the interval.
     */
    public abstract void onTick(long currentTick);

    /**
     * Callback fired when a pending tick finds the timer cancelled.
     */
    public void onFinish() {
    }

    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the timer, and onTick and onFinish run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            synchronized (AutoTimer.this) {
                // Only a tick already being dispatched when cancel ran gets here, because cancel
                // removes the queued ones.
                if (mCancelled) {
                    onFinish();
                    return;
                }
                final long start = SystemClock.elapsedRealtime();
                onTick(currentTick);
                final long end = SystemClock.elapsedRealtime();
                long delayMillis = mCountdownInterval - (end - start);
                // A slow onTick pushes the next tick to the next interval boundary. For example,
                // with a 100 ms interval and a 250 ms tick, -150 becomes -50 and then 50.
                while (delayMillis < 0) {
                    delayMillis += mCountdownInterval;
                }
                // Counts whole intervals, not real elapsed time, so intervals lost to a slow
                // onTick are not added.
                currentTick += mCountdownInterval;
                sendMessageDelayed(obtainMessage(MSG), delayMillis);
            }
        }
    };

}
