/*
 * Shows a centred confirmation popup with an optional icon, title, message, confirm label and
 * check row, all configured through setters before the popup is built. onCreate reads those fields
 * once to fill or hide the views. It then attaches three listener classes for the check row, the
 * confirm button and the close button. Those listeners reach the private check flag and confirm
 * listener through the static accessors below. Confirm and close both close the popup through the
 * dismiss override, so the dismiss listener fires for both.
 */
package com.garsaza.watermark.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.garsaza.watermark.R;
import com.lxj.xpopup.core.CenterPopupView;

import org.jetbrains.annotations.NotNull;

public class CommonImageConfirmDialog extends CenterPopupView {
    private String mTitle;
    private String mMessage;
    private String mConfirm;
    private String mHint;
    private TextView mConfirmView;
    private TextView mTitleView;
    private TextView mMessageView;
    private TextView mCheckTextView;
    private View mCheckLayout;
    private ImageView mCheckIv;
    /**
     * Starts unchecked unless setCheckHint supplies a value, and is shown only when a hint is set.
     */
    private boolean isCheck = false;
    private ImageView mIconView;
    private Drawable mIconDrawable;
    private OnDismissListener onDismissListener;
    private OnConfirmListener onConfirmListener;
    private boolean isCloseVisibility = true;

    public CommonImageConfirmDialog(@NonNull @NotNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_common_image_confirm_dialog;
    }

    @Override
    public void dismiss() {
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
        super.dismiss();
    }

    /**
     * Views are filled only here, so setters called after this point change the fields but not
     * what is shown.
     */
    @Override
    public final void onCreate() {
        mIconView = findViewById(R.id.icon);
        mTitleView = findViewById(R.id.title);
        mMessageView = findViewById(R.id.message);
        mConfirmView = findViewById(R.id.confirm);
        mCheckLayout = findViewById(R.id.check_layout);
        mCheckIv = findViewById(R.id.check_iv);
        mCheckTextView = findViewById(R.id.check_text);
        if (mIconDrawable != null) {
            mIconView.setImageDrawable(mIconDrawable);
        } else {
            mIconView.setVisibility(GONE);
        }
        if (TextUtils.isEmpty(mTitle)) {
            mTitleView.setVisibility(GONE);
        } else {
            mTitleView.setText(mTitle);
        }
        if (TextUtils.isEmpty(mMessage)) {
            mMessageView.setVisibility(GONE);
        } else {
            mMessageView.setText(mMessage);
        }
        // An empty confirm text keeps whatever label the layout defines.
        if (!TextUtils.isEmpty(mConfirm)) {
            mConfirmView.setText(mConfirm);
        }
        // Without a hint the check row is hidden and gets no click listener, so the check flag
        // keeps the value from setCheckHint, or false by default.
        if (TextUtils.isEmpty(mHint)) {
            mCheckLayout.setVisibility(GONE);
        } else {
            mCheckLayout.setVisibility(VISIBLE);
            mCheckTextView.setText(mHint);
            initCheck();
            mCheckLayout.setOnClickListener(new CommonImageConfirmCheckClickListener(this));
        }
        mConfirmView.setOnClickListener(new CommonImageConfirmButtonClickListener(this));
        if (isCloseVisibility) {
            findViewById(R.id.close).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.close).setVisibility(GONE);
        }
        // The close button gets its listener even when it is hidden.
        findViewById(R.id.close).setOnClickListener(new CommonImageConfirmCloseClickListener(this));
    }

    /**
     * Requires onCreate to have run, since mCheckIv is assigned there.
     */
    private void initCheck() {
        if (isCheck) {
            mCheckIv.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.circle_518aff_select));
        } else {
            mCheckIv.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.grey_circle_no_select));
        }
    }

    /**
     * A non-empty hint makes the check row appear, and check gives its initial state.
     */
    public void setCheckHint(String hint, boolean check) {
        mHint = hint;
        isCheck = check;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setCloseVisibility(boolean visibility){
        this.isCloseVisibility = visibility;
    }

    public void setIcon(Drawable icon) {
        mIconDrawable = icon;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    /**
     * These static accessors let the listener classes read and change private state; setChecked
     * alone does not redraw, refreshCheck does.
     */
    public static boolean isChecked(CommonImageConfirmDialog dialog) {
        return dialog.isCheck;
    }

    public static void setChecked(CommonImageConfirmDialog dialog, boolean checked) {
        dialog.isCheck = checked;
    }

    /**
     * An empty title or message hides the matching view, and an empty confirm keeps the layout
     * label.
     */
    public void setTitle(String title, String message, String confirm) {
        mTitle = title;
        mMessage = message;
        mConfirm = confirm;
    }

    public static OnConfirmListener getOnConfirmListener(CommonImageConfirmDialog dialog) {
        return dialog.onConfirmListener;
    }

    public static void refreshCheck(CommonImageConfirmDialog dialog) {
        dialog.initCheck();
    }

    public interface OnConfirmListener {
        void onConfirm(boolean checked);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

}
