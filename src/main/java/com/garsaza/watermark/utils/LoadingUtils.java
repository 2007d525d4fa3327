/*
 * Shows and dismisses blocking loading popups built with XPopup, holding at most one plain loading
 * dialog and one message dialog in static fields. The plain-dialog show and dismiss methods post
 * to a main-looper Handler, so they may be called from any thread and run in call order. The
 * message-dialog methods run at once on the caller's thread and return the dialog. Each show
 * dismisses the dialog already held before creating a new one. The BaseView variants find the host
 * Activity and delegate.
 */
package com.garsaza.watermark.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.dialog.LoadingDialog;
import com.garsaza.watermark.dialog.MessageLoadingDialog;
import com.lxj.xpopup.XPopup;

public class LoadingUtils {
    private static LoadingDialog mLoadingDialog;
    private static MessageLoadingDialog messageLoadingDialog;
    /**
     * Bound to the main looper; runnables posted here run on the UI thread in posting order.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static LoadingDialog getLoadingDialog() {
        return mLoadingDialog;
    }

    public static MessageLoadingDialog getMessageLoadingDialog() {
        return messageLoadingDialog;
    }

    public static void setLoadingDialog(LoadingDialog loadingDialog) {
        mLoadingDialog = loadingDialog;
    }

    public static void clearMessageLoadingDialog() {
        messageLoadingDialog = null;
    }

    /**
     * Both references are cleared after dismissal, so the getters return null until the next show.
     */
    public static void dismissDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getLoadingDialog() != null) {
                    getLoadingDialog().dismiss();
                    setLoadingDialog(null);
                }
                if (getMessageLoadingDialog() != null) {
                    getMessageLoadingDialog().dismiss();
                    clearMessageLoadingDialog();
                }
            }
        });
    }

    public static void showDialog(Activity hostActivity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not at call time, so a popup is never attached
                // to an activity that is finishing or destroyed by then.
                if (!hostActivity.isFinishing() && !hostActivity.isDestroyed()) {
                    if (getLoadingDialog() != null) {
                        getLoadingDialog().dismiss();
                        setLoadingDialog(null);
                    }
                    // A fresh dialog per show; the previous one has been dismissed and released
                    // above.
                    setLoadingDialog(new LoadingDialog(hostActivity));

                    // Back press and outside touches cannot close the popup, touches do not pass
                    // through, and it is destroyed on dismiss. Only dismissDialog closes it from
                    // here.
                    new XPopup.Builder(hostActivity).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                            .isTouchThrough(false).isThreeDrag(false).isDestroyOnDismiss(true)
                            .hasShadowBg(false)
                            .asCustom(getLoadingDialog())
                            .show();
                }
            }
        });
    }

    /**
     * Same as showDialog except isViewMode(true).
     */
    public static void showDialogAtView(Activity hostActivity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!hostActivity.isFinishing() && !hostActivity.isDestroyed()) {
                    if (getLoadingDialog() != null) {
                        getLoadingDialog().dismiss();
                        setLoadingDialog(null);
                    }
                    setLoadingDialog(new LoadingDialog(hostActivity));

                    new XPopup.Builder(hostActivity).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                            .isTouchThrough(false).isThreeDrag(false).isDestroyOnDismiss(true)
                            .hasShadowBg(false).isViewMode(true)
                            .asCustom(getLoadingDialog())
                            .show();
                }
            }
        });
    }


    /**
     * A Fragment must be attached so getActivity returns its host. A View's context is cast to
     * Activity, so it must be one. A BaseView of any other kind shows nothing.
     */
    public static void showDialogBaseView(BaseView baseView) {
        if (baseView instanceof Activity) {
            showDialog((Activity) baseView);
        } else if (baseView instanceof Fragment) {
            showDialog(((Fragment) baseView).getActivity());
        } else if (baseView instanceof View) {
            showDialog((Activity) ((View) baseView).getContext());
        }
    }

    public static void showDialogBaseViewAtView(BaseView baseView) {
        if (baseView instanceof Activity) {
            showDialogAtView((Activity) baseView);
        } else if (baseView instanceof Fragment) {
            showDialogAtView(((Fragment) baseView).getActivity());
        } else if (baseView instanceof View) {
            showDialogAtView((Activity) ((View) baseView).getContext());
        }
    }

    /**
     * Runs immediately rather than through the handler. The old dialog is dismissed but its
     * listener is not carried over.
     */
    public static MessageLoadingDialog showMessageDialog(Activity activity, String message, MessageLoadingDialog.OnClickCloseListener onClickCloseListener) {
        if (messageLoadingDialog != null) {
            messageLoadingDialog.dismiss();
        }
        messageLoadingDialog = new MessageLoadingDialog(activity);
        messageLoadingDialog.setMessage(message);
        messageLoadingDialog.setOnClickCloseListener(onClickCloseListener);

        new XPopup.Builder(activity).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .isTouchThrough(false).isThreeDrag(false).isDestroyOnDismiss(true)
                .hasShadowBg(false)
                .asCustom(messageLoadingDialog)
                .show();
        return messageLoadingDialog;
    }


    /**
     * alpha only controls whether the shadow background is drawn.
     */
    public static void showDialog(Activity hostActivity, boolean alpha) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!hostActivity.isFinishing() && !hostActivity.isDestroyed()) {
                    if (getLoadingDialog() != null) {
                        getLoadingDialog().dismiss();
                        setLoadingDialog(null);
                    }
                    setLoadingDialog(new LoadingDialog(hostActivity));

                    new XPopup.Builder(hostActivity).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                            .isTouchThrough(false).isThreeDrag(false).isDestroyOnDismiss(true)
                            .hasShadowBg(alpha)
                            .asCustom(getLoadingDialog())
                            .show();
                }
            }
        });
    }

    /**
     * Same as the three-argument form but sets no close listener.
     */
    public static MessageLoadingDialog showMessageDialog(Activity activity, String message) {
        if (messageLoadingDialog != null) {
            messageLoadingDialog.dismiss();
        }
        messageLoadingDialog = new MessageLoadingDialog(activity);
        messageLoadingDialog.setMessage(message);

        new XPopup.Builder(activity).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .isTouchThrough(false).isThreeDrag(false).isDestroyOnDismiss(true)
                .hasShadowBg(false)
                .asCustom(messageLoadingDialog)
                .show();
        return messageLoadingDialog;
    }

}
