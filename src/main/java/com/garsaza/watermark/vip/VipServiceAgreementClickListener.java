/*
 * Routes a click in a VipServiceAgreementDialog to one of the dialog's static handlers, passing
 * the dialog and the clicked view: 0 goes to handleSureClick, 1 to handleAgreementClick, and any
 * other value to handleCloseClick.
 */
package com.garsaza.watermark.vip;

import android.view.View;

public final class VipServiceAgreementClickListener implements View.OnClickListener {

    public final int index;

    public final VipServiceAgreementDialog dialog;

    /**
     * The dialog's initView builds one instance per button, with indices 0, 1 and 2.
     */
    public VipServiceAgreementClickListener(VipServiceAgreementDialog vipServiceAgreementDialog, int i) {
        this.index = i;
        this.dialog = vipServiceAgreementDialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        VipServiceAgreementDialog vipServiceAgreementDialog = this.dialog;
        switch (i) {
            case 0:
                VipServiceAgreementDialog.handleSureClick(vipServiceAgreementDialog, view);
                return;
            case 1:
                VipServiceAgreementDialog.handleAgreementClick(vipServiceAgreementDialog, view);
                return;
            default:
                VipServiceAgreementDialog.handleCloseClick(vipServiceAgreementDialog, view);
                return;
        }
    }
}
