/*
 * Shows the dialog_confirm_mark popup, whose content text comes from setTitle and whose two
 * buttons each dismiss it and then call the matching listener. Button labels and visibility come
 * from the layout alone. A shared flag lets only the first button tap take effect.
 */
package com.garsaza.watermark.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.lxj.xpopup.core.CenterPopupView;

import org.jetbrains.annotations.NotNull;

public class ConfirmDialogMark extends CenterPopupView {
    /**
     * Written into the content view, as no separate title view exists. It is read only in
     * onCreate().
     */
    private String title;
    private TextView mContentView;

    private TextView mCancelView;

    private TextView mConfirmView;

    private OnConfirmListener onConfirmListener;
    private OnCancelListener onCancelListener;

    /**
     * The first tap on either button sets this flag, and nothing clears it. A later tap, including
     * one on the other button while the popup closes, returns early and cannot fire a second
     * listener.
     */
    private boolean dismiss;

    public ConfirmDialogMark(@NonNull @NotNull Context context) {
        super(context);
    }

    public void setCancel(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public void setConfirm(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public final void onCreate() {
        mCancelView = findViewById(R.id.cancel);
        mConfirmView = findViewById(R.id.confirm);
        mContentView = findViewById(R.id.content);
        // An empty or null title keeps the layout's text.
        if (!TextUtils.isEmpty(title))
            mContentView.setText(title);
        initCancel();
        initConfirm();
    }

    private void initCancel() {
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dismiss)
                    return;
                dismiss = true;
                dismiss();
                if (onCancelListener != null) {
                    onCancelListener.onCancel();
                }
            }
        });
    }

    private void initConfirm() {
        mConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismiss)
                    return;
                dismiss = true;
                dismiss();
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm();
                }
            }
        });
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_confirm_mark;
    }
}
