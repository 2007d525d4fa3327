/*
 * Counts down a number of seconds once per second with an RxJava interval, reporting each
 * remaining value on the main thread split into day, hour, minute and second strings. start
 * replaces any running subscription and the listener. The countdown ends through stop, which fires
 * onTimeStop, when the remaining time reaches zero, when the stream errors, or when called
 * directly; cancel ends it the same way but fires onTimeCancel. mDisposable is non-null only while
 * a subscription exists, which isRunning reports.
 */
package com.garsaza.watermark.utils;

import android.text.TextUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 倒计时
 */
public class CountDownTime {
    /**
     * Subscription of the current countdown; set back to null by stop and cancel.
     */
    private Disposable mDisposable;
    /**
     * Listener of the latest start call; it stays set after stop, so a later stop or cancel still
     * notifies it.
     */
    private CountDownTimeListener mListener;

    public interface CountDownTimeListener {

        /**
         * Default no-op hooks let callers implement only onTimeChange and onTimeStop.
         */
        default void onTimeStart() {

        }

        /**
         * 时间改变   day:02 时间合在一起使用"02:05:20"即可
         *
         * @param count
         * @param day
         * @param hour
         * @param minute
         * @param second
         */
        void onTimeChange(long count, String day, String hour, String minute, String second);

        void onTimeStop();

        default void onTimeCancel() {

        }
    }

    //定时器
    public void start(final long finalSecond, CountDownTimeListener countDownTimeListener) {
        mListener = countDownTimeListener;
        // A non-positive length ends at once: stop fires onTimeStop on the new listener and
        // disposes any earlier countdown.
        if (finalSecond <= 0) {
            stop();
            return;
        }
        // Restarting disposes the old subscription silently; neither onTimeStop nor onTimeCancel
        // fires for it.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        if (mListener != null) {
            mListener.onTimeStart();
        }
        // interval emits 0 immediately and then 1, 2, ... each second; ticks are timed on the io
        // scheduler and delivered on the main thread, so listener callbacks run on the UI thread.
        mDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Throwable {
                        // Remaining time is finalSecond minus the tick. Example with finalSecond
                        // 3: ticks 0, 1, 2 report 3, 2, 1, and tick 3 stops, so onTimeChange never
                        // sees 0.
                        if (finalSecond - aLong <= 0) {
                            stop();
                            return;
                        }
                        if (mListener != null) {
                            exchangeTime(finalSecond - aLong);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // An error in the stream ends the countdown through stop, so the listener gets
                    // onTimeStop rather than an error callback.
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        stop();
                    }
                });
    }

    /**
     * Splits seconds into whole days, hours within the day, minutes within the hour and seconds
     * within the minute. Example: 90061 gives day "1", hour "01", minute "01", second "01"; only
     * hour, minute and second are padded to two digits.
     */
    private void exchangeTime(Long time) {
        String day = "0";
        String hour = "";
        String minute = "";
        String second = "";
        try {
            long days = time / (60 * 60 * 24);//天
            long hours = (time % (60 * 60 * 24)) / (60 * 60);//小时
            long minutes = (time % (60 * 60)) / 60;//分钟
            long seconds = time % 60;
            day = String.valueOf(days);
            if (hours < 10) {
                hour = "0" + hours;
            } else {
                hour = String.valueOf(hours);
            }
            if (minutes < 10) {
                minute = "0" + minutes;
            } else {
                minute = String.valueOf(minutes);
            }
            if (seconds < 10) {
                second = "0" + seconds;
            } else {
                second = String.valueOf(seconds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These fallbacks apply only if the calculation above threw: day then stays "0" and the
        // other parts become "00".
        if (TextUtils.isEmpty(day)) {
            day = "00";
        }
        if (TextUtils.isEmpty(hour)) {
            hour = "00";
        }
        if (TextUtils.isEmpty(minute)) {
            minute = "00";
        }
        if (TextUtils.isEmpty(second)) {
            second = "00";
        }
        // Exceptions from the listener are printed and swallowed, so a failing callback does not
        // end the subscription through the error path.
        try {
            if (mListener != null) {
                mListener.onTimeChange(time, day, hour, minute, second);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        try {
            if (mDisposable != null) {
                mDisposable.dispose();
                mDisposable = null;
            }
            if (mListener != null) {
                mListener.onTimeCancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (mDisposable != null) {
                mDisposable.dispose();
                mDisposable = null;
            }
            if (mListener != null) {
                mListener.onTimeStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isRunning() {
        return mDisposable != null && !mDisposable.isDisposed();
    }
}
