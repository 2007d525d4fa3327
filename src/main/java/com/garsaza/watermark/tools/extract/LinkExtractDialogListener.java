package com.garsaza.watermark.tools.extract;

import com.garsaza.watermark.dialog.CommonImageConfirmDialog;
import com.garsaza.watermark.dialog.ImageConfirmDialog;

public final class LinkExtractDialogListener implements ImageConfirmDialog.OnConfirmListener, CommonImageConfirmDialog.OnConfirmListener {
    public final int action;
    public final LinkExtractActivity activity;

    public LinkExtractDialogListener(LinkExtractActivity linkExtractActivity, int action) {
        this.action = action;
        this.activity = linkExtractActivity;
    }

    @Override
    public final void onConfirm() {
        // 0 calls openVipPage; every other value calls openVipPageFromDialog.
        switch (this.action) {
            case 0:
                LinkExtractActivity$initView$1$8$1.openVipPage(this.activity);
                return;
            default:
                LinkExtractActivity$initView$1$8$1.openVipPageFromDialog(this.activity);
                return;
        }
    }

    /**
     * The action code is ignored; the checkbox state goes straight to forceOffline.
     */
    @Override
    public final void onConfirm(boolean checked) {
        LinkExtractActivity.forceOffline(this.activity, checked);
    }
}
