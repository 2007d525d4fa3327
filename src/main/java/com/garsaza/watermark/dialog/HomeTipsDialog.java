/*
 * Shows the full-screen dialog_home_tips popup. Only a tap on the content_tv4 view closes it,
 * because that is the one click listener onCreate() registers. The onDestroy and destroy overrides
 * only call the base class.
 */
package com.garsaza.watermark.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.lxj.xpopup.impl.FullScreenPopupView;

import org.jetbrains.annotations.NotNull;

public class HomeTipsDialog extends FullScreenPopupView implements View.OnClickListener {

    public HomeTipsDialog(@NonNull @NotNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_home_tips;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onCreate() {
        findViewById(R.id.content_tv4).setOnClickListener(this);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view id are ignored.
        switch (view.getId()) {
            case R.id.content_tv4:
                dismiss();
                break;
        }
    }

}
