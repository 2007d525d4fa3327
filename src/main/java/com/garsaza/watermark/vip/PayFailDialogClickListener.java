/*
 * Routes a click on a PayFailDialog view to one of its handlers by the index fixed at
 * construction. 0 calls handleRetryClick, 1 calls handleCancelClick, and any other value calls
 * handleCloseClick. One listener class can therefore be built once per button, each with a
 * different index.
 */
package com.garsaza.watermark.vip;

import android.view.View;

public final class PayFailDialogClickListener implements View.OnClickListener {

    public final int index;

    public final PayFailDialog dialog;

    public PayFailDialogClickListener(PayFailDialog payFailDialog, int i) {
        this.index = i;
        this.dialog = payFailDialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        PayFailDialog payFailDialog = this.dialog;
        switch (i) {
            case 0:
                payFailDialog.handleRetryClick(view);
                return;
            case 1:
                payFailDialog.handleCancelClick(view);
                return;
            default:
                payFailDialog.handleCloseClick(view);
                return;
        }
    }
}
