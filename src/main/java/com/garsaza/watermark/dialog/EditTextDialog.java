/*
 * Shows a centered dialog_edit popup with a title, a text field and a confirm button, plus close
 * and cancel controls that only dismiss it. setTitle stores the texts, and onCreate() writes them
 * into the views. On confirm, the trimmed input is checked and handed to the listener, whose
 * boolean result decides whether the popup closes.
 */
package com.garsaza.watermark.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.garsaza.watermark.utils.ToastUtil;
import com.lxj.xpopup.core.CenterPopupView;

import org.jetbrains.annotations.NotNull;

public class EditTextDialog extends CenterPopupView implements View.OnClickListener {

    private String mTitleText;
    /**
     * mConfirm is the confirm button view, and mConfirmText is its label.
     */
    private TextView mTitleView, mConfirm;
    private String mConfirmText;
    private String mEditTextString;
    private EditText mEditText;

    private OnConfirmListener listener;

    public EditTextDialog(@NonNull @NotNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_edit;
    }

    @Override
    public final void onCreate() {
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        mTitleView = findViewById(R.id.title);
        if (!TextUtils.isEmpty(mTitleText)) {
            mTitleView.setText(mTitleText);
        }
        mConfirm = findViewById(R.id.confirm);
        if (!TextUtils.isEmpty(mConfirmText)) {
            mConfirm.setText(mConfirmText);
        }
        mEditText = findViewById(R.id.edit_view);
        if (!TextUtils.isEmpty(mEditTextString)) {
            mEditText.setText(mEditTextString);
            // Puts the cursor after the prefilled text, for example at index 5 for "hello".
            mEditText.setSelection(mEditTextString.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
            case R.id.close:
                dismiss();
                break;
            case R.id.confirm:
                // Input made only of spaces counts as empty: "  " trims to "", so a toast shows
                // for 1000 ms and the dialog stays open.
                if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                    ToastUtil.showCustomTextCenter("输入不能为空", 1000L);
                    return;
                }
                if (listener != null) {
                    // The listener gets the trimmed text. It returns true to close the popup or
                    // false to keep it open, for example so the user can correct the input.
                    // Without a listener, confirm simply dismisses.
                    if (listener.onConfirm(mEditText.getText().toString().trim())) {
                        dismiss();
                    }
                } else {
                    dismiss();
                }
                break;
        }
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * All three values are read only in onCreate(). Null or empty ones keep the layout's text.
     */
    public void setTitle(String titleText, String confirmText, String editTextString) {
        mTitleText = titleText;
        mConfirmText = confirmText;
        mEditTextString = editTextString;
    }

    public interface OnConfirmListener {
        boolean onConfirm(String text);
    }

}
