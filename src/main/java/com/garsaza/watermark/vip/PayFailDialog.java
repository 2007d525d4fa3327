/*
 * Centred XPopup dialog for a failed payment with retry, cancel and close controls. All three
 * dismiss the dialog, and only retry also notifies the RetryListener set by the caller.
 */
package com.garsaza.watermark.vip;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.lxj.xpopup.core.CenterPopupView;

public class PayFailDialog extends CenterPopupView {

    private RetryListener listener;

    public PayFailDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public final void onCreate() {
        initView();
    }

    private void initView() {
        // Bound in onCreate, after XPopup has inflated dialog_pay_fail, so these ids resolve.
        findViewById(R.id.sure_tv).setOnClickListener(view -> handleRetryClick(view));
        findViewById(R.id.cancel_tv).setOnClickListener(view -> handleCancelClick(view));
        findViewById(R.id.close_iv).setOnClickListener(view -> handleCloseClick(view));
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_pay_fail;
    }

    public void setRetryListener(RetryListener listener) {
        this.listener = listener;
    }

    void handleRetryClick(View view) {
        // Dismisses first, then calls onRetry. With no listener set, retry behaves like cancel.
        dismiss();
        if (listener != null) {
            listener.onRetry();
        }
    }

    void handleCancelClick(View view) {
        dismiss();
    }

    void handleCloseClick(View view) {
        dismiss();
    }

    public interface RetryListener {
        void onRetry();
    }
}
