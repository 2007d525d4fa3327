/*
 * Closes CommonImageConfirmDialog without calling its confirm listener; only the dismiss listener
 * hears of it, through the dialog's dismiss override.
 */
package com.garsaza.watermark.dialog;

import android.view.View;

class CommonImageConfirmCloseClickListener implements View.OnClickListener {
    public final CommonImageConfirmDialog dialog;

    public CommonImageConfirmCloseClickListener(CommonImageConfirmDialog commonImageConfirmDialog) {
        this.dialog = commonImageConfirmDialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
