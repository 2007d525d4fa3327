/*
 * Centered popup that only inflates dialog_obscuration_hint, with no views looked up and no
 * behaviour added beyond the library's default.
 */
package com.garsaza.watermark.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.lxj.xpopup.core.CenterPopupView;

import org.jetbrains.annotations.NotNull;

public class ObscurationDialog extends CenterPopupView {
    public ObscurationDialog(@NonNull @NotNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_obscuration_hint;
    }
}
