package com.garsaza.watermark.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.lxj.xpopup.core.CenterPopupView;

import org.jetbrains.annotations.NotNull;

/**
 * Centered popup that only inflates dialog_loading; its onCreate() override does nothing further.
 */
public class LoadingDialog extends CenterPopupView {

    public LoadingDialog(@NonNull @NotNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_loading;
    }

    @Override
    public final void onCreate() {

    }
}
