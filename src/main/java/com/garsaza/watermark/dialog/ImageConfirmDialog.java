/*
 * Builds a centered confirm popup from the dialog_image_confirm layout, with an icon that can be
 * hidden, a title, an optional message and up to two buttons. The overloaded setters lead into the
 * three-argument setCancel, setConfirm and setTitle and the two-argument setMessage. onCreate()
 * binds the views, applies showIcon and then runs the four init methods in order. Button clicks
 * call dismiss() before their own listener. The separate dismiss listener is reached through the
 * final onDismiss() override.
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
 * Same layout logic as ConfirmDialog, plus an optional icon and a dismiss callback. The setters
 * only store values, so calls made after onCreate() has run do not reach the views.
 */
public class ImageConfirmDialog extends CenterPopupView {
    private String mTitle;
    /**
     * 0 stands for no color: the init methods then skip setTextColor, and the layout's color
     * stays. Each overload without a color argument passes 0, except setMessage(String) and
     * setTitle(String).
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
    private OnDismissListener onDismissListener;

    /**
     * Defaults to true, so title overloads without the flag draw the title bold.
     */
    private boolean isBoldTitle = true;
    /**
     * Defaults to showing the icon. The value is applied once, in onCreate().
     */
    private boolean showIcon = true;

    /**
     * Typed as a plain View because onCreate() changes only its visibility.
     */
    private View iconIV;

    public ImageConfirmDialog(@NonNull @NotNull Context context) {
        super(context);
    }

    /**
     * The shorter cancel overloads call this one. Empty or null text hides the button and the
     * center line when onCreate() runs.
     */
    public void setCancel(String cancel, @ColorInt int color, OnCancelListener onCancelListener) {
        mCancel = cancel;
        mCancelColor = color;
        this.onCancelListener = onCancelListener;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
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
     * The one-argument setMessage and setTitle use color_333333 rather than 0, so they replace the
     * layout's text color.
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

    /**
     * This listener is called only from onDismiss(), never from the button handlers, which call their own
     * listeners.
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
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

    @Override
    public final void onCreate() {
        mTitleView = findViewById(R.id.title);
        mContentView = findViewById(R.id.content);
        mCancelView = findViewById(R.id.cancel);
        mConfirmView = findViewById(R.id.confirm);
        mCenterLine = findViewById(R.id.center_line);
        iconIV = findViewById(R.id.icon_iv);
        // GONE rather than INVISIBLE, so a hidden icon also gives up its space in the layout.
        iconIV.setVisibility(showIcon ? VISIBLE : GONE);
        initTitle();
        initContent();
        initCancel();
        initConfirm();
    }

    /**
     * Final, so a subclass reaches dismissal only through the listener from setOnDismissListener.
     * With no listener set, this does nothing.
     */
    @Override
    public final void onDismiss() {
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    private void initTitle() {
        // An empty title leaves the layout's title untouched, typeface included.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleView.setText(mTitle);
            if (mTitleColor != 0) {
                mTitleView.setTextColor(mTitleColor);
            }
            // Both branches set the typeface, so a false flag actively forces normal weight.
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
            // Without a message, the content view is GONE and takes no space.
            mContentView.setVisibility(View.GONE);
        }
    }

    private void initCancel() {
        if (!TextUtils.isEmpty(mCancel)) {
            mCancelView.setText(mCancel);
            if (mCancelColor != 0) {
                mCancelView.setTextColor(mCancelColor);
            }
            mCancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dismiss() comes first, so the cancel listener runs while the popup is
                    // closing. A null listener only closes it.
                    dismiss();
                    if (onCancelListener != null) {
                        onCancelListener.onCancel();
                    }
                }
            });
        } else {
            // The divider is hidden along with the cancel button, so a lone confirm button has no
            // line beside it.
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

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * The ids looked up in onCreate(), icon_iv included, must exist in this layout, or the lookups
     * return null.
     */
    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_image_confirm;
    }
}
