/*
 * Splash screen that shows the user agreement on first launch or moves straight on to
 * MainActivity. The "check_agreement" flag in SharePreUtils picks the path. Confirming stores the
 * flag, initializes SDKManager and opens the main screen. Declining ends the process.
 */
package com.garsaza.watermark;

import android.content.Intent;
import android.os.Handler;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.base.BaseActivity;
import com.garsaza.watermark.dialog.AgreementDialog;
import com.garsaza.watermark.manager.SDKManager;
import com.garsaza.watermark.utils.SharePreUtils;
import com.lxj.xpopup.XPopup;

import org.greenrobot.eventbus.EventBus;

public class LaunchActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    @Override
    public final void initView2() {
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_launch;
    }


    @Override
    public final void initData() {
        Intent intent = getIntent();
        // When the app's task already exists and this activity was relaunched from the launcher
        // icon or a browsable link, it finishes at once, so the existing task comes forward
        // instead of a second splash being stacked on it.
        if (!isTaskRoot()) {
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action) ||
                        intent.hasCategory(Intent.CATEGORY_BROWSABLE) && Intent.ACTION_VIEW.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        ImmersionBar.with(this)
                .transparentBar()
                .statusBarDarkFont(false, 0.7f)
                .init();

        // Defaults to false, so a fresh install, with nothing stored yet, gets the agreement
        // dialog first.
        boolean check_agreement = SharePreUtils.getBoolean("check_agreement", false);
        if (!check_agreement) {
            showAgreement();
        } else {
            gotoMain();
        }
    }

    private void gotoMain() {
        // After a 100 ms delay, opens MainActivity with no transition animation and finishes this
        // screen so Back does not land on the splash again.
        new Handler().postDelayed(() -> {
            Intent homeIntent = new Intent(LaunchActivity.this, MainActivity.class);
            startActivity(homeIntent);
            overridePendingTransition(0,0);
            LaunchActivity.this.finish();
        }, 100);
    }

    private void showAgreement() {
        AgreementDialog agreementDialog =new AgreementDialog(LaunchActivity.this);
        agreementDialog.setOnAgreementClick(new AgreementDialog.OnAgreementClick() {
            @Override
            public void onCancel() {
                // Declining finishes this activity and those below it with the same affinity, then
                // kills the process, so the app exits instead of staying on a blank splash.
                finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            @Override
            public void onConfirm() {
                // Storing the flag means the next launch skips the dialog and goes straight to
                // gotoMain.
                SharePreUtils.saveBoolean("check_agreement", true);
                SDKManager.getInstance().init(BaseApplication.instance);
                gotoMain();
            }
        });
        XPopup.Builder builder = new XPopup.Builder(LaunchActivity.this);
        Boolean disabled = Boolean.FALSE;
        // The builder first goes through applyPopupFlags with false for every flag, then the
        // dialog is shown over a shaded background with zero animation time.
        androidx.activity.result.OutlineUtils.applyPopupFlags(builder, disabled, false, disabled, disabled)
                .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                .hasShadowBg(true)
                .animationDuration(0)
                .asCustom(agreementDialog)
                .show();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Checks registration first, so this does nothing when the activity was never registered
        // with EventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
