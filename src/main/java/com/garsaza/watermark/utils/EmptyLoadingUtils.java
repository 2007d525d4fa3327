/*
 * Shows a blocking, shadowless XPopup loading dialog and dismisses it 200 ms after dismissDialog
 * is called, on the main thread; one static field holds the most recently shown dialog.
 */
package com.garsaza.watermark.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.garsaza.watermark.dialog.EmptyLoadingDialog;
import com.lxj.xpopup.XPopup;

/**
 * 空弹窗加载
 */
public class EmptyLoadingUtils {
    /**
     * Only the most recent dialog is tracked; showing again overwrites the reference without
     * dismissing the previous dialog.
     */
    private static EmptyLoadingDialog emptyLoadingDialog;
    /**
     * Main-looper handler, so the delayed dismissal runs on the UI thread whatever thread calls
     * dismissDialog.
     */
    private static Handler handler= new Handler(Looper.getMainLooper());

    /**
     * 显示弹窗
     * @param activity
     */
    public static EmptyLoadingDialog showEmptyDialog(Activity activity) {

        emptyLoadingDialog = new EmptyLoadingDialog(activity);
        new XPopup.Builder(activity)
                .moveUpToKeyboard(false)
                .enableDrag(false)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true)
                .hasShadowBg(false)
                .asCustom(emptyLoadingDialog)
                .show();

        return emptyLoadingDialog;
    }


    /**
     * 销毁弹窗
     */
    public static void dismissDialog() {

        // The dialog is captured when this is called. A dialog shown within the 200 ms window
        // therefore stays open.
        final EmptyLoadingDialog dialog = emptyLoadingDialog;
        handler.postDelayed(() -> {
            if (dialog != null) {
                dialog.dismiss();
                // Clear the field only if no newer dialog replaced it during the delay, so a later
                // show is not forgotten.
                if (emptyLoadingDialog == dialog) {
                    emptyLoadingDialog = null;
                }
            }
        }, 200);
    }
}
