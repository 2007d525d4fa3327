/*
 * Shows the about screen, with links to the privacy policy and user agreement pages and a logout
 * entry. initView2 binds the views and gives each clickable one a listener that leads into
 * onViewClicked, which dispatches on the view id. Logout is guarded by a confirmation popup.
 * Confirming calls UserManager.logout directly, and this screen sends no request of its own.
 * finish is overridden so every exit, including the back view, plays the closing animation.
 */
package com.garsaza.watermark.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseActivity;
import com.garsaza.watermark.base.WebActivity;
import com.garsaza.watermark.constants.UrlConstants;
import com.garsaza.watermark.dialog.ConfirmDialog;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.utils.AnimUtil;
import com.lxj.xpopup.XPopup;

/**
 * 联系我们界面
 */
public class AboutUsActivity extends BaseActivity {
    private static final String TAG = "AboutUsActivity";
    private View quitLayout;
    private TextView userTV;

    private View mBack;
    private View mPrivacyPolicyLayout;
    private View mUserAgreementLayout;
    private View mQuitLayout;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public final void initData() {
    }

    @Override
    public final void initView2() {
        // Views are looked up and their listeners attached before the status bar is styled. All
        // four click listeners route to onViewClicked.
        bindView(this);
        // Makes the system bars transparent. navigationBarEnable(false) leaves the navigation bar
        // out of the immersion styling.
        ImmersionBar.with(this)
                .transparentBar()
                .navigationBarEnable(false)
                .init();
    }

    private void bindView(Activity activity) {
        quitLayout = activity.findViewById(R.id.quit_layout);
        userTV = activity.findViewById(R.id.user_tv);
        mBack = activity.findViewById(R.id.back);
        mPrivacyPolicyLayout = activity.findViewById(R.id.privacy_policy_layout);
        mUserAgreementLayout = activity.findViewById(R.id.user_agreement_layout);
        mQuitLayout = activity.findViewById(R.id.quit_layout);
        mBack.setOnClickListener(view -> onViewClicked(view));
        mPrivacyPolicyLayout.setOnClickListener(view -> onViewClicked(view));
        mUserAgreementLayout.setOnClickListener(view -> onViewClicked(view));
        mQuitLayout.setOnClickListener(view -> onViewClicked(view));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.privacy_policy_layout:
                // Passes a localized page title and the matching UrlConstants address to
                // WebActivity.getInstance.
                WebActivity.getInstance(this, getString(R.string.activity_privacy_policy), UrlConstants.PRIVACY_POLICY);
                break;
            case R.id.user_agreement_layout:
                WebActivity.getInstance(this, getString(R.string.activity_user_agreement), UrlConstants.USER_PROTOCOL);
                break;
            case R.id.quit_layout:
                // Nothing happens until the user confirms. The cancel button only gets its label
                // and a text colour from resources here.
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setTitle(getString(R.string.text_log_out));
                dialog.setConfirm(getString(R.string.text_confirm), new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        UserManager.getInstance().logout();
                    }
                });
                dialog.setCancel(getString(R.string.text_cancel), ContextCompat.getColor(this, R.color.color_969696));
                // Touching outside, pressing back and automatic dismissal are all turned off, so
                // none of the popup's own dismissal paths can close it. isDestroyOnDismiss
                // releases the popup once it is dismissed.
                new XPopup.Builder(this)
                        .dismissOnTouchOutside(false)
                        .autoDismiss(false)
                        .dismissOnBackPressed(false)
                        .autoFocusEditText(false)
                        .isDestroyOnDismiss(true)
                        .hasShadowBg(true)
                        .asCustom(dialog)
                        .show();
                break;
            case R.id.sign_out_layout:
                startActivity(new Intent(this, SignOutActivity.class));
                AnimUtil.startActivity(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The closing animation is applied right after super.finish. It therefore also runs for
        // the system back key, whose default handling calls finish.
        AnimUtil.closeActivity(this);
    }
}
