/*
 * Centred XPopup dialog that reports a payment result. The success flag, read once in initView
 * when onCreate runs, picks either the success texts and icon or the failure ones. Both buttons
 * only dismiss.
 */
package com.garsaza.watermark.vip;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.lxj.xpopup.core.CenterPopupView;

public class PaySuccessDialog extends CenterPopupView {

    private View sureTV;
    private View closeIV;
    private TextView titleTV, subTitleTv;
    private ImageView paySuccessIV;

    /**
     * Defaults to false, so without setSuccess(true) the dialog shows the cancelled-payment text
     * and failure icon.
     */
    private boolean success;

    public PaySuccessDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public final void onCreate() {
        initView();
    }

    private void initView() {
        sureTV = findViewById(R.id.sure_tv);
        sureTV.setOnClickListener(view -> handleSureClick(view));
        closeIV = findViewById(R.id.close_iv);
        closeIV.setOnClickListener(view -> handleCloseClick(view));

        titleTV = findViewById(R.id.title_tv);
        subTitleTv = findViewById(R.id.sub_title_tv);
        paySuccessIV = findViewById(R.id.pay_success_iv);
        // Each branch sets title, subtitle and icon, so what appears depends only on success.
        if (success) {
            titleTV.setText("购买成功");
            paySuccessIV.setImageResource(R.mipmap.icon_pay_success);
            subTitleTv.setText("你支付成功");
        } else {
            titleTV.setText("购买失败");
            subTitleTv.setText("你已取消支付");
            paySuccessIV.setImageResource(R.mipmap.icon_pay_fail);

        }
    }

    /**
     * Call this before onCreate() runs initView, or the change is not reflected.
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_pay_success;
    }

    /**
     * Sure and close behave the same: they dismiss without reporting anything back to the caller.
     */
    void handleSureClick(View view) {
        dismiss();
    }

    void handleCloseClick(View view) {
        dismiss();
    }
}
