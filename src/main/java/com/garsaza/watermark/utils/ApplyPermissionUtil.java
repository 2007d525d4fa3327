/*
 * Shows a permission explanation dialog as soon as the helper is constructed, and keeps the dialog
 * so the caller can close it later with dismissDialog.
 */
package com.garsaza.watermark.utils;

import android.content.Context;

import com.garsaza.watermark.dialog.PermissionDialog;
import com.lxj.xpopup.XPopup;

/**
 * 申请权限
 */
public class ApplyPermissionUtil {
    private PermissionDialog dialog = null;

    public ApplyPermissionUtil(Context context,String title,String content) {
        try {
            dialog = new PermissionDialog(context);
            dialog.setText(title,content);
            // Back press and outside taps are disabled, so the dialog stays until it is dismissed
            // in code or by its own controls; zero animation duration shows it instantly.
            new XPopup.Builder(context)
                    .moveUpToKeyboard(false)
                    .enableDrag(false)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .isDestroyOnDismiss(true)
                    .hasShadowBg(true)
                    .animationDuration(0)
                    .asCustom(dialog)
                    .show();
        }catch (Exception e){
            // A failure while building or showing is only printed; dialog may already be assigned
            // even if show never happened.
            e.printStackTrace();
        }

    }



    /**
     * 销毁弹窗
     */
    public void dismissDialog() {
        // dialog is null only when the PermissionDialog constructor itself threw.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
