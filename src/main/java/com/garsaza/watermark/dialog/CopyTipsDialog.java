/*
 * Shows the full-screen dialog_copy_tips popup, which displays a link text and offers cancel and
 * confirm. Confirm hands the stored link text to the OnAgreementClick listener and then dismisses.
 * Cancel only dismisses.
 */
package com.garsaza.watermark.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.lxj.xpopup.impl.FullScreenPopupView;

import org.jetbrains.annotations.NotNull;

public class CopyTipsDialog extends FullScreenPopupView implements View.OnClickListener {

    private TextView linkTextTV;
    private String linkText;
    private OnAgreementClick onAgreementClick;

    public CopyTipsDialog(@NonNull @NotNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_copy_tips;
    }

    /**
     * Only delegates to the base class, as destroy() below does too.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onCreate() {
        findViewById(R.id.confirm_tv).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
        linkTextTV = findViewById(R.id.content_tv1);
        // If setLinkText was never called, linkText is null here, and setText(null) shows an empty
        // view.
        linkTextTV.setText(linkText);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_tv:
                dismiss();
                break;
            // The listener runs before dismiss(), the reverse of the other dialogs' order, and it
            // receives the stored link text, which may be null.
            case R.id.confirm_tv:
                if (onAgreementClick != null)
                    onAgreementClick.onConfirm(linkText);
                dismiss();
                break;
        }
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
        // Before onCreate() has bound the view, the value is only stored, and onCreate() applies it later.
        if (linkTextTV != null)
            linkTextTV.setText(this.linkText);
    }

    public void setOnAgreementClick(OnAgreementClick onAgreementClick) {
        this.onAgreementClick = onAgreementClick;
    }

    public interface OnAgreementClick {
        void onConfirm(String link);
    }
}
