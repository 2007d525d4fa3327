/*
 * Centered loading popup from dialog_message_loading with a message and an optional close button.
 * setMessage() and setOnClickCloseListener() must both be called before onCreate(), because
 * onCreate() is the only place either value is read.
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

public class MessageLoadingDialog extends CenterPopupView {
    private String mMessage;
    private TextView mMessageView;
    private OnClickCloseListener onClickCloseListener;

    public MessageLoadingDialog(@NonNull @NotNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_message_loading;
    }

    @Override
    public final void onCreate() {
        mMessageView = findViewById(R.id.message);
        // A null or empty message keeps the layout's default text.
        if (!TextUtils.isEmpty(mMessage)) {
            mMessageView.setText(mMessage);
        }
        // The close button is only made visible when a listener exists at creation. Otherwise the
        // layout's own visibility applies.
        if (onClickCloseListener != null) {
            findViewById(R.id.close).setVisibility(View.VISIBLE);
        }
        // The click handler is always attached, so a visible close button dismisses the popup even
        // without a listener.
        findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first, then the listener is notified.
                dismiss();
                if (onClickCloseListener != null) {
                    onClickCloseListener.close();
                }
            }
        });
    }

    public void setOnClickCloseListener(OnClickCloseListener onClickCloseListener) {
        this.onClickCloseListener = onClickCloseListener;
    }

    /**
     * Only read in onCreate(). Calling it afterwards does not change the displayed text.
     */
    public void setMessage(String message) {
        mMessage = message;
    }

    public interface OnClickCloseListener {
        void close();
    }
}
