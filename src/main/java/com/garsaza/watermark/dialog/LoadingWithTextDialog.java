package com.garsaza.watermark.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.lxj.xpopup.core.CenterPopupView;

import org.jetbrains.annotations.NotNull;

/**
 * Centered popup showing a loading hint text.
 */
public class LoadingWithTextDialog extends CenterPopupView {
    private TextView hintTv;
    private String hint = "";

    public LoadingWithTextDialog(@NonNull @NotNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_loading_hint;
    }

    @Override
    public final void onCreate() {
        hintTv = findViewById(R.id.hint_tv);
        hintTv.setText(hint);
    }

    /**
     * Works before or after onCreate(). The view is updated now if it exists, and the stored hint is
     * applied when onCreate() runs.
     */
    public void setHint(String hint) {
        if(hintTv != null) {
            hintTv.setText(hint);
        }
        this.hint = hint;
    }
}
