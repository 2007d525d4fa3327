/*
 * Builds a centered confirm popup from the dialog_confirm layout, with a title, an optional
 * message and up to two buttons. The overloaded setters all lead into the three-argument
 * setCancel, setConfirm and setTitle and the two-argument setMessage. onCreate() binds the views
 * and then runs initTitle, initContent, initCancel and initConfirm in that order. Each button
 * click calls dismiss() first and then its listener, if one was set.
 */
package com.garsaza.watermark.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.garsaza.watermark.R;
import com.lxj.xpopup.core.CenterPopupView;

import org.jetbrains.annotations.NotNull;

/**
 * Centered two-button dialog. The setters only store values, and onCreate() copies them into the views,
 * so setter calls made after onCreate() has run do not reach the screen.
 */
public class ConfirmDialog extends CenterPopupView {
    private String mTitle;
    /**
     * A color of 0 means no color was given: the init methods then skip setTextColor, so the
     * layout's color stays. The overloads that take no color argument pass 0.
     */
    private int mTitleColor;
    private TextView mTitleView;

    private String mContent;
    private int mContentColor;
    private TextView mContentView;

    private String mCancel;
    private int mCancelColor;
    private View mCenterLine;
    private TextView mCancelView;

    private String mConfirm;
    private int mConfirmColor;
    private TextView mConfirmView;

    private OnConfirmListener onConfirmListener;
    private OnCancelListener onCancelListener;

    /**
     * Defaults to true, so a title set through an overload without the flag is drawn bold.
     */
    private boolean isBoldTitle = true;

    public ConfirmDialog(@NonNull @NotNull Context context) {
        super(context);
    }

    /**
     * The shorter setCancel overloads all end here, with 0 for an omitted color and null for an
     * omitted listener. Empty or null text hides the button and the divider in initCancel.
     */
    public void setCancel(String cancel, @ColorInt int color, OnCancelListener onCancelListener) {
        mCancel = cancel;
        mCancelColor = color;
        this.onCancelListener = onCancelListener;
    }

    public void setConfirm(String confirm, @ColorInt int color, OnConfirmListener onConfirmListener) {
        mConfirm = confirm;
        mConfirmColor = color;
        this.onConfirmListener = onConfirmListener;
    }

    public void setMessage(String message, @ColorInt int color) {
        mContent = message;
        mContentColor = color;
    }

    public void setTitle(String title, @ColorInt int color, boolean isBoldTitle) {
        mTitle = title;
        mTitleColor = color;
        this.isBoldTitle = isBoldTitle;
    }

    /**
     * Unlike the short setCancel and setConfirm forms, this overload and setTitle(String) pass
     * color_333333 rather than 0, so they replace the layout's text color.
     */
    public void setMessage(String message) {
        setMessage(message, ContextCompat.getColor(getContext(), R.color.color_333333));
    }

    public void setCancel(String confirm, @ColorInt int color) {
        setCancel(confirm, color, null);
    }

    public void setConfirm(String confirm, @ColorInt int color) {
        setConfirm(confirm, color, null);
    }

    public void setTitle(String title, @ColorInt int color) {
        setTitle(title, color, true);
    }

    public void setCancel(String confirm, OnCancelListener onCancelListener) {
        setCancel(confirm, 0, onCancelListener);
    }

    public void setConfirm(String confirm, OnConfirmListener onConfirmListener) {
        setConfirm(confirm, 0, onConfirmListener);
    }

    public void setTitle(String title) {
        setTitle(title, ContextCompat.getColor(getContext(), R.color.color_333333), true);
    }

    public void setCancel(String confirm) {
        setCancel(confirm, 0, null);
    }

    public void setConfirm(String confirm) {
        setConfirm(confirm, 0, null);
    }

    /**
     * Every init method writes into one of the view fields, so all lookups must come before the
     * first init call.
     */
    @Override
    public final void onCreate() {
        mTitleView = findViewById(R.id.title);
        mContentView = findViewById(R.id.content);
        mCancelView = findViewById(R.id.cancel);
        mConfirmView = findViewById(R.id.confirm);
        mCenterLine = findViewById(R.id.center_line);
        initTitle();
        initContent();
        initCancel();
        initConfirm();
    }

    private void initTitle() {
        // With an empty title nothing is touched, so the layout's own title text, color and
        // typeface show.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleView.setText(mTitle);
            if (mTitleColor != 0) {
                mTitleView.setTextColor(mTitleColor);
            }
            // Both branches set the typeface, so isBoldTitle false actively forces normal weight.
            if (isBoldTitle) {
                mTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                mTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
    }

    private void initContent() {
        if (!TextUtils.isEmpty(mContent)) {
            mContentView.setText(mContent);
            if (mContentColor != 0) {
                mContentView.setTextColor(mContentColor);
            }
        } else {
            // GONE rather than blank, so a missing message takes no space.
            mContentView.setVisibility(View.GONE);
        }
    }

    private void initCancel() {
        if (!TextUtils.isEmpty(mCancel)) {
            mCancelView.setText(mCancel);
            if (mCancelColor != 0) {
                mCancelView.setTextColor(mCancelColor);
            }
            // dismiss() runs before the listener, so the callback fires while the popup is
            // closing. A null listener only closes the popup.
            mCancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (onCancelListener != null) {
                        onCancelListener.onCancel();
                    }
                }
            });
        } else {
            // The divider goes with the cancel button, so a lone confirm button has no line beside
            // it.
            mCancelView.setVisibility(View.GONE);
            mCenterLine.setVisibility(View.GONE);
        }
    }

    private void initConfirm() {
        // There is no else branch here: empty confirm text leaves the button with its layout text
        // and no click listener.
        if (!TextUtils.isEmpty(mConfirm)) {
            mConfirmView.setText(mConfirm);
            if (mConfirmColor != 0) {
                mConfirmView.setTextColor(mConfirmColor);
            }
            mConfirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onConfirmListener != null) {
                        onConfirmListener.onConfirm();
                    }
                }
            });
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    /**
     * The ids looked up in onCreate() must exist in this layout, or findViewById returns null.
     */
    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_confirm;
    }
}
