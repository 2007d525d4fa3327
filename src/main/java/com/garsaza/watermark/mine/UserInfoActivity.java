/*
 * Shows the signed-in user's nickname and offers account deletion and logout. Account deletion
 * opens SignOutActivity. Logout asks for confirmation and then sends a logout request through
 * UserPresenter. For the logout request code, both onSuccess and onFail call UserManager.logout,
 * so the local logout happens whatever the server answers. The screen subscribes to EventBus in
 * initView and closes itself when a LogoutEvent arrives on the main thread; finish also
 * unregisters it.
 */
package com.garsaza.watermark.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
import com.garsaza.watermark.presenter.UserPresenter;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.ToastUtil;
import com.lxj.xpopup.XPopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人信息界面
 */
public class UserInfoActivity extends BaseMVPActivity<BaseView, UserPresenter> {
    private static final String TAG = "AboutUsActivity";
    private View quitLayout;
    private TextView userTV;

    /**
     * Request code given to presenter.logout and matched in onSuccess and onFail.
     */
    private static final int LOGOUT = 3;

    private View mBack;
    private View mSignOutLayout;
    private View mQuitLayout;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public final void initView() {
        bindView(this);
        // The guard avoids the exception EventBus raises for a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ImmersionBar.with(this)
                .transparentBar()
                .navigationBarEnable(false)
                .init();
        // Reads the nickname once, when the view is set up. getUser must not return null here, or
        // this line throws.
        userTV.setText(UserManager.getInstance().getUser().getNickName());
    }

    @Override
    public final BasePresenter createPresenter() {
        return new UserPresenter(this);
    }

    private void bindView(Activity activity) {
        quitLayout = activity.findViewById(R.id.quit_layout);
        userTV = activity.findViewById(R.id.user_tv);
        mBack = activity.findViewById(R.id.back);
        mSignOutLayout = activity.findViewById(R.id.sign_out_layout);
        mQuitLayout = activity.findViewById(R.id.quit_layout);
        mBack.setOnClickListener(view -> onViewClicked(view));
        mSignOutLayout.setOnClickListener(view -> onViewClicked(view));
        mQuitLayout.setOnClickListener(view -> onViewClicked(view));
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
            case R.id.sign_out_layout:
                // Opens the account deletion screen without finishing this one, then applies the
                // entry animation.
                startActivity(new Intent(this, SignOutActivity.class));
                AnimUtil.startActivity(this);
                break;
            case R.id.quit_layout:
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setTitle(getString(R.string.text_log_out));
                dialog.setConfirm(getString(R.string.text_confirm), new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Unlike account deletion, no loading indicator is shown. The reply
                        // arrives in onSuccess or onFail with this code.
                        presenter.logout(LOGOUT);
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
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.finish();
        AnimUtil.closeActivity(this);
    }

    @Override
    public void onSuccess(int code, Bean bean) {
        // A successful logout clears the local user through UserManager.
        if (LOGOUT == code) {
            UserManager.getInstance().logout();
        }
    }

    @Override
    public void onFail(int code, String msg) {
        // A failed logout request still logs out locally; only other request codes show the
        // failure message.
        if (LOGOUT == code) {
            UserManager.getInstance().logout();
        } else {
            ToastUtil.showCustomTextCenter(msg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutEvent(LogoutEvent event) {
        // Any LogoutEvent posted while this screen is registered closes it, and finish also
        // unregisters it from EventBus.
        finish();
    }
}
