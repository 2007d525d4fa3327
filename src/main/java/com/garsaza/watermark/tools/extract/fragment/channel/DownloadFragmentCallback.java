package com.garsaza.watermark.tools.extract.fragment.channel;

import com.garsaza.watermark.dialog.ImageConfirmDialog;
import com.garsaza.watermark.tools.FunctionUtil;

/**
 * One instance serves as the dialog's confirm and dismiss listener and as the permission listener;
 * only onConfirm looks at action.
 */
public final class DownloadFragmentCallback implements ImageConfirmDialog.OnDismissListener, ImageConfirmDialog.OnConfirmListener, FunctionUtil.PermissionListener {
    public final int action;
    public final CDownloadFragment fragment;

    public DownloadFragmentCallback(CDownloadFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onConfirm() {
        int i = this.action;
        CDownloadFragment fragment = this.fragment;
        // Only action 1 opens the limit page; every other value, 0 included, opens the member
        // page.
        switch (i) {
            case 1:
                CDownloadFragment$initView$1$2$1.openVipLimitPage(fragment);
                return;
            default:
                CDownloadFragment$initView$1$2$1.openVipMemberPage(fragment);
                return;
        }
    }

    @Override
    public final void onDismiss() {
        CDownloadFragment$initView$1$2$1.clearConfirmDialog(this.fragment);
    }

    @Override
    public final void onSuccess() {
        // Runs whatever action is, once the permission request reports success.
        CDownloadFragment.runDownloadAllSelect(this.fragment);
    }
}
