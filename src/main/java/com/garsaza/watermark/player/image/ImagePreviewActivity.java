/*
 * Shows one image read from a JSON ImageBean in the Intent, with only a cancel button and no
 * delete, rename or share. The cancel view gets ImageClickListener index 4, which the listener's
 * default case sends to onCancelClick here. From there the click goes to onViewClicked and then
 * onBackPressed, which simply finishes with the close animation.
 */
package com.garsaza.watermark.player.image;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseActivity;
import com.garsaza.watermark.bean.works.ImageBean;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.GsonUtils;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.utils.UIUtil;

public class ImagePreviewActivity extends BaseActivity {

    private static final String TAG = "ImagePlayerActivity";

    private void bindView(Activity target) {
        this.nameTv = target.findViewById(R.id.name_tv);
        this.contentIV = target.findViewById(R.id.content_iv);
        this.mCancel = target.findViewById(R.id.cancel);
        // Index 4 is outside the player indices 0 to 3, so the listener's default case routes it
        // to this class.
        this.mCancel.setOnClickListener(new ImageClickListener(this, 4));
    }

    private void handleCancelClick(View view) {
        onViewClicked(view);
    }

    private void onViewClicked(View view) {
        // Only the cancel id does anything; any other view id is ignored.
        switch (view.getId()) {
            case R.id.cancel:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    public static void onCancelClick(ImagePreviewActivity activity, View view) {
        activity.handleCancelClick(view);
    }

    private ImageView contentIV;
    private TextView nameTv;
    public String filePath;
    private String name;
    public ImageBean bean;
    private View mCancel;

    @Override
    public void finish() {
        super.finish();
        AnimUtil.closeActivity(this);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_image_preview;
    }

    @Override
    public final void initView2() {
    }

    @Override
    public final void initData() {
        bindView(this);
        // Notch screens get a main_color status bar with content fitted below it; other screens
        // get a transparent status bar that is then hidden.
        if (UIUtil.sHasNotchScreen) {
            ImmersionBar.with(this)
                    .fitsSystemWindows(true)
                    .statusBarColorInt(ContextCompat.getColor(this, R.color.main_color))
                    .navigationBarEnable(false)
                    .keyboardEnable(false)
                    .init();
        } else {
            ImmersionBar.with(this)
                    .transparentBar()
                    .navigationBarEnable(false)
                    .keyboardEnable(false)
                    .init();
            ImmersionBar.hideStatusBar(getWindow());
        }
        String imageBeanJsonString = getIntent().getStringExtra("bean_json");
        // Empty JSON, a failed parse or a missing file each end the screen and return before any
        // view is filled. Only the missing-file case shows a toast.
        if (TextUtils.isEmpty(imageBeanJsonString)) {
            finish();
            return;
        }
        bean = GsonUtils.strToJavaBean(imageBeanJsonString, ImageBean.class);
        if (bean == null) {
            finish();
            return;
        }
        filePath = bean.getPath();
        if (!FileUtils.isFileExists(filePath)) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            finish();
            return;
        }
        name = bean.getName();
        nameTv.setText(name);
        // createFromPath returns null for a file it cannot decode, leaving the image view blank.
        contentIV.setImageDrawable(Drawable.createFromPath(filePath));
    }

    @Override
    public void onBackPressed() {
        // Back only closes the screen; nothing is saved, refreshed or reported to the caller.
        finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

}
