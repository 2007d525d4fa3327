/*
 * Answers two dialog confirmations on LinkExtractActivity: the no-argument confirm opens the VIP
 * page with the same fixed source label for every action code, and the boolean confirm ignores its
 * checkbox value, stops all downloads, closes the activity and posts a ForcedOffLineEvent.
 */
package com.garsaza.watermark.tools.extract;

import com.garsaza.watermark.dialog.CommonImageConfirmDialog;
import com.garsaza.watermark.dialog.ImageConfirmDialog;
import com.garsaza.watermark.event.login.ForcedOffLineEvent;
import com.garsaza.watermark.vip.VipActivity;

import org.greenrobot.eventbus.EventBus;

public final class LinkExtractDialogListener implements ImageConfirmDialog.OnConfirmListener, CommonImageConfirmDialog.OnConfirmListener {
    public final int action;
    public final LinkExtractActivity activity;

    public LinkExtractDialogListener(LinkExtractActivity linkExtractActivity, int action) {
        this.action = action;
        this.activity = linkExtractActivity;
    }

    @Override
    public final void onConfirm() {
        switch (this.action) {
            case 0:
                VipActivity.start(this.activity, "首页-链接提取-会员页");
                return;
            default:
                VipActivity.start(this.activity, "首页-链接提取-会员页");
                return;
        }
    }

    @Override
    public final void onConfirm(boolean checked) {
        // Downloads are stopped before the screen finishes, and the offline event goes out only
        // after both steps.
        this.activity.stopAllDownloading();
        this.activity.finish();
        EventBus.getDefault().post(new ForcedOffLineEvent(false));
    }
}
