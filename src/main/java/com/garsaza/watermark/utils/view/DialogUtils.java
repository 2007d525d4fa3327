/*
 * Static helpers that build and show XPopup dialogs: an icon confirm dialog with title, subtitle
 * and confirm button, plus variants with a dismiss listener, a checkbox or a hidden close control.
 * There is also a failure variant with a fixed icon and a permission-denied dialog. Each helper
 * creates a fresh dialog view, fills its content and listeners, then passes it through the same
 * builder chain. Every dialog shown here therefore has a dimmed shadow background and is destroyed
 * when dismissed, and nothing is cached between calls.
 */
package com.garsaza.watermark.utils.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.activity.result.OutlineUtils;
import androidx.core.content.ContextCompat;

import com.garsaza.watermark.R;
import com.garsaza.watermark.dialog.CommonImageConfirmDialog;
import com.garsaza.watermark.dialog.PermissionDeniedDialog;
import com.lxj.xpopup.XPopup;

public class DialogUtils {
    /**
     * Delegates with a null dismiss listener, so callers get only the confirm callback.
     */
    public static void showConfirmDialog(Activity context, Drawable imageDrawable, String title, String subTitle, String confirmText,CommonImageConfirmDialog.OnConfirmListener onConfirmListener) {
        showConfirmDialog(context, imageDrawable, title, subTitle, confirmText, onConfirmListener, null);
    }

    public static void showConfirmDialog(Activity context, Drawable imageDrawable, String title, String subTitle, String confirmText,CommonImageConfirmDialog.OnConfirmListener onConfirmListener,CommonImageConfirmDialog.OnDismissListener dismissListener) {
        var popup = new CommonImageConfirmDialog(context);
        popup.setTitle(title, subTitle, confirmText);
        popup.setIcon(imageDrawable);
        popup.setOnConfirmListener(onConfirmListener);
        popup.setOnDismissListener(dismissListener);
        // The builder goes through OutlineUtils.applyPopupFlags with fixed arguments before the
        // standard options. Destroy-on-dismiss means a shown popup instance is not reused, so each
        // call builds a new one.
        OutlineUtils.applyPopupFlags(new XPopup.Builder(context), Boolean.FALSE, false, Boolean.FALSE, Boolean.FALSE)
                .isDestroyOnDismiss(true)
                .hasShadowBg(true)
                .asCustom(popup).show();
    }


    /**
     * The context is cast to Activity, so an application or service context throws
     * ClassCastException here. The confirm listener is null, so the button only closes the dialog.
     */
    public static void showFailDialog(Context context, String title,String subTitle,String confirmText){
        showConfirmDialog((Activity) context, ContextCompat.getDrawable(context, R.mipmap.no_success_icon),title,subTitle,confirmText, null);
    }

    public static void showPermissionDialog(Activity context, String title, String permission) {
        var popup = new PermissionDeniedDialog(context);
        // A null or empty title or permission is skipped, leaving whatever text the dialog already
        // has.
        if (!TextUtils.isEmpty(title)) {
            popup.setTitle(title);
        }
        if (!TextUtils.isEmpty(permission)) {
            popup.setPermission(permission);
        }
        OutlineUtils.applyPopupFlags(new XPopup.Builder(context), Boolean.FALSE, false, Boolean.FALSE, Boolean.FALSE)
                .isDestroyOnDismiss(true)
                .hasShadowBg(true)
                .asCustom(popup).show();
    }

    public static void showStoragePermissionDialog(Activity context, String title) {
        // Fixes the permission label to the storage-permission text; an empty title keeps the
        // dialog's own title.
        showPermissionDialog(context, title, "存储权限");
    }

    public static void showConfirmNeedCheckDialog(Activity context, Drawable imageDrawable, String title, String subTitle, String confirmText,String checkHint,boolean isChecked,CommonImageConfirmDialog.OnConfirmListener onConfirmListener) {
        var popup = new CommonImageConfirmDialog(context);
        popup.setTitle(title, subTitle, confirmText);
        popup.setIcon(imageDrawable);
        // isChecked sets the checkbox's starting state. No dismiss listener is attached in this
        // variant.
        popup.setCheckHint(checkHint,isChecked);
        popup.setOnConfirmListener(onConfirmListener);
        OutlineUtils.applyPopupFlags(new XPopup.Builder(context), Boolean.FALSE, false, Boolean.FALSE, Boolean.FALSE)
                .isDestroyOnDismiss(true)
                .hasShadowBg(true)
                .asCustom(popup).show();
    }

    public static void showConfirmNoCloseDialog(Activity context, Drawable imageDrawable, String title, String subTitle, String confirmText,CommonImageConfirmDialog.OnConfirmListener onConfirmListener) {
        var popup = new CommonImageConfirmDialog(context);
        popup.setTitle(title, subTitle, confirmText);
        popup.setIcon(imageDrawable);
        popup.setOnConfirmListener(onConfirmListener);
        // Hides the dialog's close control; otherwise the same setup as the listener-only
        // showConfirmDialog.
        popup.setCloseVisibility(false);
        OutlineUtils.applyPopupFlags(new XPopup.Builder(context), Boolean.FALSE, false, Boolean.FALSE, Boolean.FALSE)
                .isDestroyOnDismiss(true)
                .hasShadowBg(true)
                .asCustom(popup).show();
    }

}
