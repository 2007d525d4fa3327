/*
 * Shows a centered XPopup CenterPopupView with a confirm button, an agreement link and a close
 * icon. When the popup is created, initView wires each of these views to a
 * VipServiceAgreementClickListener, which calls back into the static handlers here. Confirming
 * notifies the optional DialogListener and then dismisses the popup. The link opens the user
 * agreement page and leaves the popup open, and close only dismisses.
 */
package com.garsaza.watermark.vip;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.garsaza.watermark.base.WebActivity;
import com.garsaza.watermark.constants.UrlConstants;
import com.lxj.xpopup.core.CenterPopupView;

public class VipServiceAgreementDialog extends CenterPopupView {

    private View sureTV;

    private View agreementView;
    private View closeIV;

    private DialogListener listener;

    public VipServiceAgreementDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_service_agreement;
    }

    /**
     * Runs after the layout from getImplLayoutId is in place, so findViewById in initView can find
     * the three views.
     */
    @Override
    public final void onCreate() {
        initView();
    }

    private void initView() {
        sureTV = findViewById(R.id.sure_tv);
        sureTV.setOnClickListener(new VipServiceAgreementClickListener(this, 0));
        agreementView = findViewById(R.id.service_agreement_tv);
        agreementView.setOnClickListener(new VipServiceAgreementClickListener(this, 1));
        closeIV = findViewById(R.id.close_iv);
        closeIV.setOnClickListener(new VipServiceAgreementClickListener(this, 2));
    }

    public static void handleSureClick(VipServiceAgreementDialog vipServiceAgreementDialog, View view) {
        // The listener is optional: set it with setListener before the user confirms, or
        // confirming only dismisses the popup.
        if (vipServiceAgreementDialog.listener != null) {
            vipServiceAgreementDialog.listener.onSure();
        }
        vipServiceAgreementDialog.dismiss();
    }

    public static void handleAgreementClick(VipServiceAgreementDialog vipServiceAgreementDialog, View view) {
        WebActivity.getInstance(vipServiceAgreementDialog.getContext(), "用户协议", UrlConstants.USER_PROTOCOL);
    }

    public static void handleCloseClick(VipServiceAgreementDialog vipServiceAgreementDialog, View view) {
        vipServiceAgreementDialog.dismiss();
    }

    public interface DialogListener {
        void onSure();
    }

    public void setListener(DialogListener dialogListener) {
        listener = dialogListener;
    }

}
