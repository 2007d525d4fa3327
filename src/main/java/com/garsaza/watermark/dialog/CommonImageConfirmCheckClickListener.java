/*
 * Toggles the dialog's check flag when the check row is tapped, then redraws the check icon to
 * match.
 */
package com.garsaza.watermark.dialog;

import android.view.View;

class CommonImageConfirmCheckClickListener implements View.OnClickListener {
    public final CommonImageConfirmDialog dialog;

    public CommonImageConfirmCheckClickListener(CommonImageConfirmDialog commonImageConfirmDialog) {
        this.dialog = commonImageConfirmDialog;
    }

    @Override
    public void onClick(View v) {
        CommonImageConfirmDialog commonImageConfirmDialog = this.dialog;
        CommonImageConfirmDialog.setChecked(commonImageConfirmDialog,
                !CommonImageConfirmDialog.isChecked(commonImageConfirmDialog));
        // Flipping the flag alone leaves the icon stale; refreshCheck redraws it from the new
        // value.
        CommonImageConfirmDialog.refreshCheck(commonImageConfirmDialog);
    }
}
