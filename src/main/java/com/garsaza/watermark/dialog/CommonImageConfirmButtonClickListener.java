/*
 * Handles the confirm button of CommonImageConfirmDialog by dismissing the dialog, then passing
 * the dialog's current check state to its confirm listener if one is set.
 */
package com.garsaza.watermark.dialog;

import android.view.View;

class CommonImageConfirmButtonClickListener implements View.OnClickListener {
    public final CommonImageConfirmDialog dialog;

    public CommonImageConfirmButtonClickListener(CommonImageConfirmDialog commonImageConfirmDialog) {
        this.dialog = commonImageConfirmDialog;
    }

    @Override
    public void onClick(View v) {
        CommonImageConfirmDialog commonImageConfirmDialog = this.dialog;
        // Dismissing first means the dialog's dismiss listener runs before onConfirm.
        commonImageConfirmDialog.dismiss();
        if (CommonImageConfirmDialog.getOnConfirmListener(
                commonImageConfirmDialog) != null) {
            CommonImageConfirmDialog.getOnConfirmListener(commonImageConfirmDialog).onConfirm(
                    CommonImageConfirmDialog.isChecked(commonImageConfirmDialog));
        }
    }
}
