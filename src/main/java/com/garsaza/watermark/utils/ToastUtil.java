/*
 * Shows toasts on the main thread from any thread by posting each request to a Handler bound to
 * the main looper. All methods share one static current Toast: every show method replaces it,
 * clear cancels it, and the timed variants compare against it so that a newer toast stops an older
 * one from being re-shown. The timed variants keep a LENGTH_LONG toast visible for a caller-given
 * time by re-showing it every 3000 ms on a Timer and then cancelling both. Custom views are
 * inflated from R.layout.view_toast_center using the application context in
 * BaseApplication.instance.
 */
package com.garsaza.watermark.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;

import java.util.Timer;
import java.util.TimerTask;

public class ToastUtil {

    /**
     * Bound to the main looper so that toast work requested from background threads runs on the UI
     * thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The most recently created toast. It is written only inside runnables posted to handler, but
     * the repeating timer tasks in showCustomTextTop and showCustomTextBottom read it from the
     * Timer thread.
     */
    private static Toast toast;

    public static Handler getHandler() {
        return handler;
    }

    public static Toast getToast() {
        return toast;
    }

    public static void setToast(Toast toast) {
        ToastUtil.toast = toast;
    }

    /**
     * Cancels the current toast but keeps the reference, so getToast is still non-null afterwards.
     */
    public static void clear() {
        if (null != toast) {
            toast.cancel();
        }
    }

    public static void showText(final String text) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Builds a new toast on every call; the previous one is replaced in the field
                // without being cancelled.
                setToast(Toast.makeText(BaseApplication.instance, "", Toast.LENGTH_SHORT));
                getToast().setText(text);
                getToast().show();
            }
        });

    }


    public static void showToast(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // On any failure a fresh plain text toast is shown instead.
                try {
                    if (null == getToast()) {
                        setToast(Toast.makeText(BaseApplication.instance, text, Toast.LENGTH_SHORT));
                        getToast().setText(text);
                    } else {
                        // Cancels the old toast, then carries its view over to a new Toast so the
                        // new text is shown in the same view.
                        View tempView = getToast().getView();
                        getToast().cancel();
                        setToast(new Toast(BaseApplication.instance));
                        getToast().setView(tempView);
                        getToast().setDuration(Toast.LENGTH_SHORT);
                        getToast().setText(text);
                    }
                    getToast().show();
                } catch (Exception e) {
                    setToast(Toast.makeText(BaseApplication.instance, text, Toast.LENGTH_SHORT));
                    getToast().show();
                }
            }
        });

    }


    public static void showTextCenter(final String text) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                setToast(Toast.makeText(BaseApplication.instance, "", Toast.LENGTH_SHORT));
                getToast().setText(text);
                // Centred on screen with zero x and y offsets.
                getToast().setGravity(Gravity.CENTER, 0, 0);
                getToast().show();
            }
        });
    }

    public static void showCustomTextCenter(final String text) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cancels the previous toast first, so the centred text replaces it instead of
                // queuing behind it.
                clear();
                View v = LayoutInflater.from(BaseApplication.instance).inflate(R.layout.view_toast_center, null);
                TextView tv = v.findViewById(R.id.tv_toast_center);

                tv.setText(text);
                setToast(new Toast(BaseApplication.instance));
                getToast().setView(tv);
                getToast().setGravity(Gravity.CENTER, 0, 0);
                getToast().show();
            }
        });
    }

    /**
     * 自定义显示时间
     *
     * @param time 毫秒
     */

    public static void showCustomTextCenter(final String text, final long time) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                clear();
                View v = LayoutInflater.from(BaseApplication.instance).inflate(R.layout.view_toast_center, null);
                TextView tv = v.findViewById(R.id.tv_toast_center);

                // Returns without showing anything if the layout lacks the TextView; clear() above
                // has already cancelled the previous toast.
                if(tv == null) {
                    return;
                }

                // Adds 10 dp of horizontal and 5 dp of vertical padding, converted to pixels by
                // UIUtil.dip2px.
                tv.setPadding(UIUtil.dip2px(BaseApplication.instance, 10), UIUtil.dip2px(BaseApplication.instance, 5), UIUtil.dip2px(BaseApplication.instance, 10), UIUtil.dip2px(BaseApplication.instance, 5));
                tv.setText(text);
                setToast(new Toast(BaseApplication.instance));
                getToast().setDuration(Toast.LENGTH_LONG);
                getToast().setView(tv);
                getToast().setGravity(Gravity.CENTER, 0, 0);

                // Re-shows every 3000 ms, starting now, to keep the toast up past LENGTH_LONG.
                // Only the toast built above is re-shown, and only while it is still the current one.
                final Toast shown = getToast();
                // With time = 7000, show runs at 0, 3000 and 6000 ms and the cancel task runs at
                // 7000 ms. A time under 3000 still gets the first show at 0.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Posting back to handler keeps show() on the main thread. If show throws,
                        // timer.cancel also discards the pending one-shot cancel, so the toast
                        // ends at its own LENGTH_LONG timeout.
                        getHandler().post(() -> {
                            if(shown == getToast() && shown.getView() != null) {
                                try {

                                    shown.show();
                                }catch (Exception ee) {
                                    timer.cancel();
                                }
                            }
                        });
                    }
                }, 0, 3000);

                // One-shot: after time ms it cancels the toast built above and stops the timer,
                // which runs both tasks on one thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        shown.cancel();
                        timer.cancel();
                    }
                }, time); // 显示时长
            }
        });
    }

    /**
     * 顶部显示，自定义显示时间
     *
     * @param time 毫秒
     */
    public static void showCustomTextTop(final String text, final long time) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                clear();
                View v = LayoutInflater.from(BaseApplication.instance).inflate(R.layout.view_toast_center, null);
                TextView tv = v.findViewById(R.id.tv_toast_center);

                tv.setPadding(UIUtil.dip2px(BaseApplication.instance, 10), UIUtil.dip2px(BaseApplication.instance, 5), UIUtil.dip2px(BaseApplication.instance, 10), UIUtil.dip2px(BaseApplication.instance, 5));
                tv.setText(text);
                setToast(new Toast(BaseApplication.instance));
                getToast().setDuration(Toast.LENGTH_LONG);
                getToast().setView(tv);
                // Pinned to the top edge with a 10 dp vertical offset.
                getToast().setGravity(Gravity.TOP, 0, UIUtil.dip2px(BaseApplication.instance, 10));

                // Works like the centred timed variant, except that the repeating task below calls
                // show directly on the Timer thread instead of posting to handler. It stops
                // re-showing once another call replaces the current toast.
                final Toast shown = getToast();
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (shown == getToast()) {
                            shown.show();
                        }
                    }
                }, 0, 3000);

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // After time ms, cancels this toast and stops the timer, which also
                        // discards the repeating task.
                        shown.cancel();
                        timer.cancel();
                    }
                }, time); // 显示时长
            }
        });
    }

    public static void showCustomTextBottom(final String text, final long time) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                clear();
                View v = LayoutInflater.from(BaseApplication.instance).inflate(R.layout.view_toast_center, null);
                TextView tv = v.findViewById(R.id.tv_toast_center);

                tv.setPadding(UIUtil.dip2px(BaseApplication.instance, 10), UIUtil.dip2px(BaseApplication.instance, 5), UIUtil.dip2px(BaseApplication.instance, 10), UIUtil.dip2px(BaseApplication.instance, 5));
                tv.setText(text);
                setToast(new Toast(BaseApplication.instance));
                getToast().setDuration(Toast.LENGTH_LONG);
                getToast().setView(tv);
                // Pinned to the bottom edge, 100 dp above it.
                getToast().setGravity(Gravity.BOTTOM, 0, UIUtil.dip2px(BaseApplication.instance, 100));

                // Captured so the repeating task re-shows only this toast, and only while no later
                // call has replaced the current one.
                final Toast shown = getToast();
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (shown == getToast()) {
                            shown.show();
                        }
                    }
                }, 0, 3000);

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        shown.cancel();
                        timer.cancel();
                    }
                }, time); // 显示时长
            }
        });
    }
}
