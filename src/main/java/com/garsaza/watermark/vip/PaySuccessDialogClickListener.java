/*
 * Routes a click on a PaySuccessDialog view by the index fixed at construction: 0 calls
 * handleSureClick and any other value calls handleCloseClick, passing the clicked view along.
 */
package com.garsaza.watermark.vip;

import android.view.View;

public final class PaySuccessDialogClickListener implements View.OnClickListener {

    /**
     * Chosen by the creator; only 0 selects the sure handler.
     */
    public final int index;

    public final PaySuccessDialog dialog;

    public PaySuccessDialogClickListener(PaySuccessDialog paySuccessDialog, int i) {
        this.index = i;
        this.dialog = paySuccessDialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        PaySuccessDialog paySuccessDialog = this.dialog;
        switch (i) {
            case 0:
                paySuccessDialog.handleSureClick(view);
                return;
            default:
                paySuccessDialog.handleCloseClick(view);
                return;
        }
    }
}
