/*
 * Login screen that only lets a WeChat login request go out after the agreement checkbox is
 * ticked. Every bound view sends its clicks to one handler. Toggling the checkbox swaps its icon,
 * tapping login either posts a JumpLoginEvent or shows a hint bubble, and the two agreement links
 * open WebActivity. The activity registers on EventBus during view setup, unregisters on destroy,
 * and closes itself when a LoginEvent arrives.
 */
package com.garsaza.watermark.login;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseActivity;
import com.garsaza.watermark.base.WebActivity;
import com.garsaza.watermark.constants.UrlConstants;
import com.garsaza.watermark.event.login.JumpLoginEvent;
import com.garsaza.watermark.event.login.LoginEvent;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.UIUtil;
import com.lxj.xpopup.widget.BubbleLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Starts false, so login stays blocked until the user taps the checkbox; each tap flips it.
     */
    private boolean isCheckAgree;
    private View agreeLayout;
    private BubbleLayout checkBubble;
    private ImageView agreeIV;
    private View mCancel, mAgreeIv, mLoginLayout, mUserAgreement, mPrivacyAgreement;


    @Override
    public final int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Must run before updateAgreeButton and the bubble setup, because both use the fields set
     * here. agreeIV and mAgreeIv are the same view, looked up twice by R.id.agree_iv, and every
     * listener goes to onViewClicked.
     */
    private void bindView(Activity contentView) {
        agreeLayout = findViewById(R.id.agree_layout);
        checkBubble = findViewById(R.id.check_bubble);
        agreeIV = contentView.findViewById(R.id.agree_iv);
        mCancel = contentView.findViewById(R.id.cancel);
        mAgreeIv = contentView.findViewById(R.id.agree_iv);
        mLoginLayout = contentView.findViewById(R.id.login_layout);
        mUserAgreement = contentView.findViewById(R.id.to_user_agreement);
        mPrivacyAgreement = contentView.findViewById(R.id.to_privacy_agreement);
        mCancel.setOnClickListener(this::onViewClicked);
        mAgreeIv.setOnClickListener(this::onViewClicked);
        mLoginLayout.setOnClickListener(this::onViewClicked);
        mUserAgreement.setOnClickListener(this::onViewClicked);
        mPrivacyAgreement.setOnClickListener(this::onViewClicked);

    }

    @Override
    public final void initData() {

    }

    /**
     * Delivered on the main thread when a login completes, and closes this screen through the
     * overridden finish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void login(LoginEvent event) {
        finish();
    }

    @Override
    public final void initView2() {
        // The registration check stops a repeated initView2 call from registering this activity a
        // second time, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ImmersionBar.with(this).transparentBar()
                .statusBarDarkFont(false, 0.7f)
                .navigationBarEnable(false)
                .init();
        bindView(this);
        updateAgreeButton();
        checkBubble.setLookPosition(UIUtil.dip2px(this, 25));
        checkBubble.setBubbleRadius(UIUtil.dip2px(this, 4));
        checkBubble.setArrowDownLeftRadius(0);
        checkBubble.setArrowDownRightRadius(0);
        checkBubble.setArrowTopLeftRadius(0);
        checkBubble.setArrowTopRightRadius(0);

        // The bubble has no size until layout has run. The listener waits for the first pass with
        // a positive measured width, removes itself so it acts only once, and then requests one
        // more layout.
        checkBubble.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (checkBubble.getMeasuredWidth() <= 0) {
                    return;
                }
                checkBubble.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                checkBubble.requestLayout();
            }
        });
    }

    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.agree_iv:
                isCheckAgree = !isCheckAgree;
                updateAgreeButton();
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.login_layout:
                if (isCheckAgree) {
                    EventBus.getDefault().post(new JumpLoginEvent("wechat"));
                } else {
                    // Without consent the bubble is shown instead of posting the event. Its
                    // horizontal offset is set only while it is still 0, normally on the first
                    // blocked tap, to the agreement row's left edge minus 20dp converted by
                    // UIUtil.dip2px.
                    if (checkBubble.getTranslationX() == 0) {
                        checkBubble.setTranslationX(agreeLayout.getLeft() - UIUtil.dip2px(this, 20));
                    }
                    checkBubble.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.to_user_agreement:
                WebActivity.getInstance(this, "用户协议", UrlConstants.USER_PROTOCOL);
                break;
            case R.id.to_privacy_agreement:
                WebActivity.getInstance(this, "隐私政策", UrlConstants.PRIVACY_POLICY);
                break;
            default:
                break;
        }
    }

    /**
     * Called after bindView and after every toggle, so the icon always matches isCheckAgree.
     */
    private void updateAgreeButton() {
        if (isCheckAgree) {
            agreeIV.setImageResource(R.mipmap.icon_login_selected);
        } else {
            agreeIV.setImageResource(R.mipmap.icon_login_normal);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded registration in initView2.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void finish() {
        // Every closing path passes through here, including cancel and LoginEvent, so
        // AnimUtil.closeActivity runs after each finish.
        super.finish();
        AnimUtil.closeActivity(this);
    }
}
