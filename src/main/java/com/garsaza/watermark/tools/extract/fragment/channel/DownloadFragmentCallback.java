/*
 * Bridges a download fragment's confirmation dialog and permission request back to that fragment:
 * confirming opens the membership screen, dismissing clears the fragment's stored dialog, and a
 * granted permission starts downloading all selected items through the fragment's view model.
 */
package com.garsaza.watermark.tools.extract.fragment.channel;

import com.garsaza.watermark.dialog.ImageConfirmDialog;
import com.garsaza.watermark.tools.FunctionUtil;
import com.garsaza.watermark.vip.VipActivity;

public final class DownloadFragmentCallback implements ImageConfirmDialog.OnDismissListener, ImageConfirmDialog.OnConfirmListener, FunctionUtil.PermissionListener {
    public final int action;
    public final CDownloadFragment fragment;

    public DownloadFragmentCallback(CDownloadFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    /**
     * Both branches start VipActivity from the fragment's host activity with the same fixed source
     * label, so the action value does not change the outcome; requireActivity throws if the
     * fragment is detached.
     */
    @Override
    public final void onConfirm() {
        int i = this.action;
        CDownloadFragment fragment = this.fragment;
        switch (i) {
            case 1:
                VipActivity.start(fragment.requireActivity(), "首页-微信视频号-会员页");
                return;
            default:
                VipActivity.start(fragment.requireActivity(), "首页-微信视频号-会员页");
                return;
        }
    }

    @Override
    public final void onDismiss() {
        this.fragment.setConfirmDialog(null);
    }

    @Override
    public final void onSuccess() {
        this.fragment.getViewModel().downloadAllSelect();
    }
}
