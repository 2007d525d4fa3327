/*
 * Shows and hides app-wide loading popups built with XPopup, keeping at most one plain loading
 * dialog and one message dialog in static fields so any screen can close them later. The plain
 * loading variants post their work to a main-looper Handler, skip activities that are finishing or
 * destroyed, and dismiss any stored dialog before creating a new one. dismissDialogNow closes both
 * stored dialogs and clears the references, and dismissDialog does the same after a 200 ms delay.
 * The message variants run directly on the calling thread and return the dialog so the caller can
 * update or close it.
 */
package com.garsaza.watermark.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.garsaza.watermark.dialog.LoadingDialog;
import com.garsaza.watermark.dialog.MessageLoadingDialogV2;
import com.lxj.xpopup.XPopup;

public class LoadingUtilsV2 {
    /**
     * Bound to the main looper, so every posted show and delayed dismiss runs on the UI thread in
     * the order it was queued.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set back to null whenever this class dismisses it, so a non-null value means a dialog was
     * created here and not yet closed here.
     */
    private static LoadingDialog mLoadingDialog;

    private static MessageLoadingDialogV2 messageLoadingDialog;

    public static LoadingDialog getLoadingDialog() {
        return mLoadingDialog;
    }

    public static void setLoadingDialog(LoadingDialog mLoadingDialog) {
        LoadingUtilsV2.mLoadingDialog = mLoadingDialog;
    }

    public static void dismissDialogNow(){
        // Each dialog kind is checked separately, so this works whether one, both or neither is
        // showing.
        if (getLoadingDialog() != null) {
            getLoadingDialog().dismiss();
            setLoadingDialog(null);
        }

        if (messageLoadingDialog != null) {
            messageLoadingDialog.dismiss();
            messageLoadingDialog = null;
        }
    }

    public static void dismissDialog() {
        // Because showDialog posts its work, calling dismissDialogNow right after showDialog would
        // run before the dialog exists; posting with a 200 ms delay puts this after any show
        // already queued.
        handler.postDelayed(() -> dismissDialogNow(), 200);
    }

    public static void showDialog(Activity a, boolean hasShadowBg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The activity can finish between posting and running, so the check is done inside
                // the posted task.
                Activity activity = a;
                //界面可能已经关闭
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                //销毁dialog
                if (getLoadingDialog() != null) {
                    getLoadingDialog().dismiss();
                    setLoadingDialog(null);
                }
                //创建dialog
                setLoadingDialog(new LoadingDialog(activity));
                new XPopup.Builder(activity)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .isViewMode(false)
                        .isRequestFocus(false)
                        .isDestroyOnDismiss(true)
                        .hasShadowBg(hasShadowBg)
                        .asCustom(getLoadingDialog())
                        .show();
            }
        });
    }

    public static void showDialogAtView(Activity a) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = a;
                //界面可能已经关闭
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                //销毁dialog
                if (getLoadingDialog() != null) {
                    getLoadingDialog().dismiss();
                    setLoadingDialog(null);
                }
                //创建dialog
                setLoadingDialog(new LoadingDialog(activity));
                // The second isViewMode call replaces the false set just before it, so this popup
                // is shown in view mode with no shadow, and the other settings match showDialog.
                new XPopup.Builder(activity)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .isViewMode(false)
                        .isRequestFocus(false)
                        .isDestroyOnDismiss(true)
                        .hasShadowBg(false)
                        .isViewMode(true)
                        .asCustom(getLoadingDialog())
                        .show();
            }
        });
    }

    /**
     * 带消息的弹框
     */
    public static MessageLoadingDialogV2 showMessageDialog(Activity a, String message, MessageLoadingDialogV2.OnClickCloseListener listener) {
        // Overwrites the stored reference without dismissing an earlier message dialog, so
        // dismissDialogNow only reaches the newest one.
        messageLoadingDialog = new MessageLoadingDialogV2(a);
        messageLoadingDialog.setMessage(message);
        messageLoadingDialog.setOnClickCloseListener(listener);
        new XPopup.Builder(a)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .isViewMode(false)
                .isRequestFocus(false)
                .isDestroyOnDismiss(true)
                .hasShadowBg(false)
                .asCustom(messageLoadingDialog)
                .show();
        // Returned so the caller can change or close it; dismissDialogNow also closes it through
        // the static field.
        return messageLoadingDialog;
    }
    /**
     * 带消息的弹框
     */
    public static MessageLoadingDialogV2 showMessageDialog(Activity a, String message) {
        // Same as the overload above but with no close listener set.
        messageLoadingDialog = new MessageLoadingDialogV2(a);
        messageLoadingDialog.setMessage(message);
        new XPopup.Builder(a)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .isViewMode(false)
                .isRequestFocus(false)
                .isDestroyOnDismiss(true)
                .hasShadowBg(false)
                .asCustom(messageLoadingDialog)
                .show();
        return messageLoadingDialog;
    }

}
