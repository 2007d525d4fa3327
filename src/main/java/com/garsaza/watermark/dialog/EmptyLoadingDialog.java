/*
 * Shows a centered popup made only of the dialog_empty_loading layout. onCreate() is empty and
 * final, so the popup binds no views and takes no input.
 */
package com.garsaza.watermark.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.lxj.xpopup.core.CenterPopupView;

import org.jetbrains.annotations.NotNull;

public class EmptyLoadingDialog extends CenterPopupView {

    public EmptyLoadingDialog(@NonNull @NotNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_empty_loading;
    }

    @Override
    public final void onCreate() {
    }

}
