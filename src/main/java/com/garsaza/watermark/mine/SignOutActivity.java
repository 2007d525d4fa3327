/*
 * Runs the account deletion flow: the user must first tick the deletion notice, then confirm in a
 * popup before a deletion request is sent through ClearUserPresenter. Tapping the notice flips the
 * agree flag and restyles the tick icon and confirm button, and the confirm button does nothing
 * while agree is false. The presenter answers through onSuccess or onFail with the request code. A
 * successful deletion calls UserManager.signOut and shows a success popup whose confirm listener
 * closes the screen. The activity registers with EventBus in initView and unregisters in finish.
 */
package com.garsaza.watermark.mine;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseMVPActivity;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.base.Bean;
import com.garsaza.watermark.dialog.ConfirmDialog;
import com.garsaza.watermark.event.login.LogoutEvent;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.presenter.ClearUserPresenter;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.LoadingUtils;
import com.garsaza.watermark.utils.ToastUtil;
import com.lxj.xpopup.XPopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 注销账户界面
 */
public class SignOutActivity extends BaseMVPActivity<BaseView, ClearUserPresenter> {
    private static final String TAG = "SignOutActivity";

    private ImageView agreeIV;
    private TextView logoutConfirm;
    /**
     * Request code passed to presenter.logoff and compared in onSuccess and onFail to recognise
     * the reply to the deletion request.
     */
    private static final int LOGOFF = 1;

    private View mBack;
    private View mTipsSelectLayout;
    private View mLogoutConfirm;

    // Whether the user has accepted the account deletion notice
    private boolean agree;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_sign_out;
    }

    @Override
    public final void initView() {
        bindView(this);
        // EventBus throws if the same subscriber is registered twice, so registration is skipped
        // when initView runs on an instance that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ImmersionBar.with(this)
                .transparentBar()
                .navigationBarEnable(false)
                .init();
    }

    @Override
    public final BasePresenter createPresenter() {
        // The presenter gets this activity as its view, which is how results reach onSuccess and
        // onFail.
        return new ClearUserPresenter(this);
    }

    private void bindView(Activity activity) {
        agreeIV = activity.findViewById(R.id.agree_iv);
        logoutConfirm = activity.findViewById(R.id.logout_confirm);
        mBack = activity.findViewById(R.id.back);
        mTipsSelectLayout = activity.findViewById(R.id.tips_select_layout);
        mLogoutConfirm = activity.findViewById(R.id.logout_confirm);
        mBack.setOnClickListener(view -> onViewClicked(view));
        mTipsSelectLayout.setOnClickListener(view -> onViewClicked(view));
        mLogoutConfirm.setOnClickListener(view -> onViewClicked(view));
    }

    @Override
    public final void initData() {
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
            case R.id.tips_select_layout:
                // The branch reads the old value and the flag flips afterwards. Starting from
                // false, a first tap shows the selected icon and the highlighted button style and
                // sets agree to true; a second tap restores the normal style and sets it back to
                // false.
                if (agree) {
                    agreeIV.setImageResource(R.mipmap.icon_agree_normal);
                    logoutConfirm.setTextColor(Color.parseColor("#1C1E23"));
                    logoutConfirm.setBackgroundResource(R.drawable.shape_f5f9fd_34);
                } else {
                    agreeIV.setImageResource(R.mipmap.icon_agree_select);
                    logoutConfirm.setTextColor(Color.parseColor("#FFFFFF"));
                    logoutConfirm.setBackgroundResource(R.drawable.shape_fe7122_34);
                }
                agree = !agree;
                break;
            case R.id.logout_confirm:
                // Without the notice ticked, the tap is ignored, so neither a popup nor a request
                // can happen.
                if (agree) {
                    ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.setTitle(getString(R.string.text_sign_out));
                    dialog.setConfirm(getString(R.string.text_confirm), new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The loading indicator covers the request and is dismissed in
                            // onSuccess or onFail.
                            LoadingUtils.showDialog(SignOutActivity.this);
                            presenter.logoff(LOGOFF);
                        }
                    });
                    dialog.setCancel(getString(R.string.text_cancel), ContextCompat.getColor(this, R.color.color_969696));
                    new XPopup.Builder(this)
                            .dismissOnTouchOutside(false)
                            .autoDismiss(false)
                            .dismissOnBackPressed(false)
                            .autoFocusEditText(false)
                            .isDestroyOnDismiss(true)
                            .hasShadowBg(true)
                            .asCustom(dialog)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    private void toastLogoff() {
        // Local account state is cleared through signOut before the success popup is built, so it
        // is already gone even if the user never presses confirm.
        UserManager.getInstance().signOut();
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.text_sign_out_success));
        dialog.setConfirm(getString(R.string.text_confirm), new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
        LoadingUtils.dismissDialog();
        // Outside touch, back press and automatic dismissal are disabled for this popup. Its
        // confirm listener is what finishes the screen.
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .autoDismiss(false)
                .dismissOnBackPressed(false)
                .autoFocusEditText(false)
                .isDestroyOnDismiss(true)
                .hasShadowBg(true)
                .asCustom(dialog)
                .show();
    }

    @Override
    public void finish() {
        // Unregistering happens in finish rather than onDestroy. The isRegistered check keeps a
        // repeated finish from unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.finish();
        AnimUtil.closeActivity(this);
    }

    @Override
    public void onSuccess(int code, Bean bean) {
        // The loading indicator is dismissed for every reply, whatever its code.
        LoadingUtils.dismissDialog();
        if (LOGOFF == code) {
            toastLogoff();
        }
    }

    @Override
    public void onFail(int code, String msg) {
        LoadingUtils.dismissDialog();
        if (LOGOFF == code) {
            ToastUtil.showCustomTextCenter(msg);
        } else {
            ToastUtil.showCustomTextCenter(msg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutEvent(LogoutEvent event) {
    }
}
