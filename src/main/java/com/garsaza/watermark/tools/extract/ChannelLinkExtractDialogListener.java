/*
 * Adapts several dialog callback interfaces to ChannelLinkExtractActivity's static hooks, so one
 * class can be handed to confirm, image confirm and loading dialogs. The action code from
 * construction picks which hook the no-argument callbacks reach, while the boolean confirm ignores
 * it.
 */
package com.garsaza.watermark.tools.extract;

import com.garsaza.watermark.dialog.CommonImageConfirmDialog;
import com.garsaza.watermark.dialog.ConfirmDialog;
import com.garsaza.watermark.dialog.ImageConfirmDialog;
import com.garsaza.watermark.dialog.LoadingWithNoProgressDialog;

public final class ChannelLinkExtractDialogListener implements ImageConfirmDialog.OnDismissListener, ImageConfirmDialog.OnConfirmListener, CommonImageConfirmDialog.OnConfirmListener, LoadingWithNoProgressDialog.OnDismissListener, ConfirmDialog.OnConfirmListener {
    public final int action;
    public final ChannelLinkExtractActivity activity;

    public ChannelLinkExtractDialogListener(ChannelLinkExtractActivity channelLinkExtractActivity, int action) {
        this.action = action;
        this.activity = channelLinkExtractActivity;
    }

    @Override
    public final void onConfirm() {
        switch (this.action) {
            case 1:
                ChannelLinkExtractActivity.openVipUpgradePage(this.activity);
                return;
            case 2:
                ChannelLinkExtractActivity.openVipOpenPage(this.activity);
                return;
            // Code 0, and any code besides 1 and 2, runs the add service hook, so a code 0
            // instance confirms to this hook but dismisses to the confirm dialog cleanup.
            default:
                ChannelLinkExtractActivity.onAddServiceClick(this.activity);
                return;
        }
    }

    @Override
    public final void onDismiss() {
        switch (this.action) {
            case 0:
                ChannelLinkExtractActivity.clearConfirmDialog(this.activity);
                return;
            // Only code 0 clears the confirm dialog reference; every other code clears the loading
            // dialog.
            default:
                ChannelLinkExtractActivity.clearLoadingDialog(this.activity);
                return;
        }
    }

    /**
     * Forwards the checkbox state to the forced offline handler whatever the action code is.
     */
    @Override
    public final void onConfirm(boolean checked) {
        ChannelLinkExtractActivity.forceOffline(this.activity, checked);
    }
}
