/*
 * Shows and hides a single ObscurationDialog popup through XPopup, holding it in a static field so
 * any caller can close it later. Both showDialog overloads post to a main-looper Handler, skip an
 * activity that is finishing or destroyed, and dismiss the stored dialog before creating and
 * showing a fresh one. They differ only in whether a shadow background is drawn. dismissDialog
 * also posts, so when called from the main thread it runs after any show already queued.
 * showDialogBaseView finds the host activity for a BaseView, and showMessageDialog shows a
 * separate message popup that is not stored here.
 */
package com.garsaza.watermark.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.dialog.MessageLoadingDialog;
import com.garsaza.watermark.dialog.ObscurationDialog;
import com.lxj.xpopup.XPopup;

public class ObscurationUtils {
    /**
     * Main-looper handler, so posted show and dismiss tasks run on the UI thread in the order they
     * were queued.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private static ObscurationDialog mObscurationDialog;

    public static ObscurationDialog getObscurationDialog(){
        return mObscurationDialog;
    }

    public static void setObscurationDialog(ObscurationDialog mObscurationDialog) {
        ObscurationUtils.mObscurationDialog = mObscurationDialog;
    }

    public static void dismissDialog(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The field is cleared after dismissing, so a second dismiss call finds null and
                // does nothing.
                if (getObscurationDialog() != null) {
                    getObscurationDialog().dismiss();
                    setObscurationDialog(null);
                }
            }
        });
    }

    public static void showDialog(Activity a) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The activity can finish between posting and running, so it is checked inside the
                // task; only one dialog is held, so any earlier one is closed before the reference
                // is overwritten.
                Activity activity = a;
                //界面可能已经关闭
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                //销毁dialog
                if (getObscurationDialog() != null) {
                    getObscurationDialog().dismiss();
                    setObscurationDialog(null);
                }
                //创建dialog
                setObscurationDialog(new ObscurationDialog(activity));
                new XPopup.Builder(activity)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .isViewMode(false)
                        .isRequestFocus(false)
                        .isDestroyOnDismiss(true)
                        .hasShadowBg(false)
                        .asCustom(getObscurationDialog())
                        .show();
            }
        });
    }

    /**
     * Picks the activity by the concrete type of the view: the Activity itself, a Fragment's host
     * activity, or a View's context; for any other type nothing is shown.
     */
    public static void showDialogBaseView(BaseView baseView) {
        if (baseView instanceof Activity) {
            ObscurationUtils.showDialog((Activity) baseView);
        } else if (baseView instanceof Fragment) {
            ObscurationUtils.showDialog(((Fragment) baseView).getActivity());
        } else if (baseView instanceof android.view.View) {
            ObscurationUtils.showDialog((Activity) ((android.view.View) baseView).getContext());
        }
    }
    public static MessageLoadingDialog showMessageDialog(Activity activity, String message,
                                                         MessageLoadingDialog.OnClickCloseListener listener) {
        // Not stored in mObscurationDialog, so dismissDialog does not close it; the caller must
        // close the returned dialog.
        MessageLoadingDialog dialog = new MessageLoadingDialog(activity);
        dialog.setMessage(message);
        dialog.setOnClickCloseListener(listener);
        new XPopup.Builder(activity)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .isViewMode(false)
                .isRequestFocus(false)
                .isDestroyOnDismiss(true)
                .hasShadowBg(false)
                .asCustom(dialog)
                .show();
        return dialog;
    }

    /**
     * Same as showDialog(Activity), but the caller chooses the shadow background instead of it
     * always being off.
     */
    public static void showDialog(Activity a, boolean hasShadow) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = a;
                //界面可能已经关闭
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                //销毁dialog
                if (getObscurationDialog() != null) {
                    getObscurationDialog().dismiss();
                    setObscurationDialog(null);
                }
                //创建dialog
                setObscurationDialog(new ObscurationDialog(activity));
                new XPopup.Builder(activity)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .isViewMode(false)
                        .isRequestFocus(false)
                        .isDestroyOnDismiss(true)
                        .hasShadowBg(hasShadow)
                        .asCustom(getObscurationDialog())
                        .show();
            }
        });
    }
}
