/*
 * Sets up the window before subclasses load data. It requests portrait orientation except on API
 * 26, then applies an immersive bar style chosen by the bottom_transparent extra.
 */
package com.garsaza.watermark.base;

import android.content.Intent;
import android.os.Build;

import com.gyf.immersionbar.ImmersionBar;

public abstract class HalfBaseMVPActivity<V extends BaseView, T extends BasePresenter> extends BaseMVPActivity<V, T> {
    public static final String BOTTOM_TRANSPARENT = "bottom_transparent";

    @Override
    public void initData() {
        // The value 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; on API level 26 no orientation
        // is requested here.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(1);
        }
        Intent intent = getIntent();
        boolean isBottomTranparent = intent == null ? false : intent.getBooleanExtra(BOTTOM_TRANSPARENT, false);
        // When the extra is true, only the status bar is made transparent; otherwise both bars are
        // transparent and navigationBarEnable is set to false.
        if (isBottomTranparent) {
            ImmersionBar.with(this).transparentStatusBar().init();
        } else {
            ImmersionBar.with(this).transparentBar().navigationBarEnable(false).init();
        }
    }
}
