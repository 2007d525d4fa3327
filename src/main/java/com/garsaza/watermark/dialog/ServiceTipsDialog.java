/*
 * Full-screen service notice with a tappable agree image that toggles between selected and normal
 * icons. Tapping the confirm text stores the opposite of the agree state under
 * CAN_TIPS_SERVICE_KEY in SharePreUtils and closes the popup.
 */
package com.garsaza.watermark.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.garsaza.watermark.utils.SharePreUtils;
import com.lxj.xpopup.impl.FullScreenPopupView;

import org.jetbrains.annotations.NotNull;

/**
 * 服务提示弹窗
 *
 */

public class ServiceTipsDialog extends FullScreenPopupView implements View.OnClickListener {
    private ImageView agreeIV;
    public static final String CAN_TIPS_SERVICE_KEY = "can_tips_service_key";
    /**
     * Starts unchecked, so the icon is normal on open and confirming without a tap stores true.
     */
    private boolean agree = false;

    public ServiceTipsDialog(@NonNull @NotNull Context context) {
        super(context);
    }

    // 初始化控件与监听
    @Override
    public final void onCreate() {
        findViewById(R.id.content_tv4).setOnClickListener(this);
        agreeIV = findViewById(R.id.agree_iv);
        agreeIV.setOnClickListener(this);
        updateAgreeView();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_service_tips;
    }


    /**
     * Only delegates to the superclass, as onDestroy below does.
     */
    @Override
    public void destroy() {
        super.destroy();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree_iv:
                agree = !agree;
                updateAgreeView();
                break;
            case R.id.content_tv4:
                // A checked box saves false and an unchecked one true, so the key records the
                // opposite of agreement.
                SharePreUtils.saveBoolean(CAN_TIPS_SERVICE_KEY, !agree);
                dismiss();
                break;
            default:
                break;
        }
    }

    private void updateAgreeView() {
        // Called on create and after each toggle so the icon always matches agree.
        if (agree) {
            agreeIV.setImageResource(R.mipmap.icon_agree_select);
        } else {
            agreeIV.setImageResource(R.mipmap.icon_agree_normal);
        }
    }
}
