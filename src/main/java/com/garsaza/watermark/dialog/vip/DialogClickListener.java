/*
 * Forwards a click to the coupon dialog: action 0 runs its cancel handler, and any other action
 * runs its use handler.
 */
package com.garsaza.watermark.dialog.vip;

import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final int action;
    public final NewUserCouponDialog dialog;

    public DialogClickListener(NewUserCouponDialog dialog, int i) {
        this.action = i;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        NewUserCouponDialog dialog = this.dialog;
        switch (i) {
            case 0:
                NewUserCouponDialog.handleCancelClick(dialog, view);
                return;
            // Every value other than 0, including negative numbers, counts as "use".
            default:
                NewUserCouponDialog.handleUseClick(dialog, view);
                return;
        }
    }
}
