/*
 * Bottom login popup where each login option is gated by an agreement checkbox. onCreate()
 * registers the popup on the default EventBus, and destroy() unregisters it. A LoginEvent received
 * on the main thread dismisses it. Clicking a login option while agreement is unticked shows
 * checkBubble as a hint placed relative to agreeLayout. Clicking one while it is ticked posts a
 * JumpLoginEvent or opens PhoneLoginDialog. The agreement state resets to unticked on every
 * onCreate().
 */
package com.garsaza.watermark.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.garsaza.watermark.R;
import com.garsaza.watermark.base.WebActivity;
import com.garsaza.watermark.constants.UrlConstants;
import com.garsaza.watermark.event.login.JumpLoginEvent;
import com.garsaza.watermark.event.login.LoginEvent;
import com.garsaza.watermark.utils.UIUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.widget.BubbleLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class LoginDialog extends BottomPopupView implements View.OnClickListener {
    /**
     * Toggled by the check_agree icon and read by every login button before it acts.
     */
    private boolean isCheckAgree;
    private ImageView checkAgreeIv;
    private View agreeLayout;
    private BubbleLayout wechatPopup, qqPopup, phonePopup, checkBubble;

    public LoginDialog(@NonNull @NotNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_login;
    }

    @Override
    public final void onCreate() {
        // EventBus throws if the same subscriber registers twice, so the registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Agreement must be ticked again each time the popup is created.
        isCheckAgree = false;
        checkAgreeIv = findViewById(R.id.check_agree);
        agreeLayout = findViewById(R.id.agree_layout);
        wechatPopup = findViewById(R.id.wx_last_login);
        qqPopup = findViewById(R.id.qq_last_login);
        phonePopup = findViewById(R.id.phone_last_login);
        checkBubble = findViewById(R.id.check_bubble);

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.login_wechat).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_phone).setOnClickListener(this);
        findViewById(R.id.to_privacy_agreement).setOnClickListener(this);
        findViewById(R.id.to_user_agreement).setOnClickListener(this);
        checkAgreeIv.setOnClickListener(this);

        // dip2px turns dp into pixels for the screen density. At density 2, 25 dp gives a 50 px
        // arrow position.
        checkBubble.setLookPosition(UIUtil.dip2px(getContext(), 25.0));
        checkBubble.setBubbleRadius(UIUtil.dip2px(getContext(), 4.0));
        checkBubble.setArrowDownLeftRadius(0);
        checkBubble.setArrowDownRightRadius(0);
        checkBubble.setArrowTopLeftRadius(0);
        checkBubble.setArrowTopRightRadius(0);

        // Waits for the first layout pass that gives the bubble a width, removes itself so it runs
        // once, then asks for another layout with the real size.
        checkBubble.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (checkBubble.getMeasuredWidth() > 0) {
                    checkBubble.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    checkBubble.requestLayout();
                }
            }
        });
        initCheckAgree();
        initLastType();

    }

    @Override
    public void destroy() {
        // Guarded so that destroying a popup that never registered does not try to unregister it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.destroy();
    }

    private void initLastType() {
    }

    /**
     * Styles a bubble as a white card with a thin border and a 4 dp radius, then shows it. The
     * relayout is posted so it runs after these property changes on the UI thread.
     */
    private void showLastLoginPopup(BubbleLayout layout) {
        layout.setBubbleColor(ContextCompat.getColor(getContext(), R.color.color_ffffff));
        layout.setLookPosition(UIUtil.dip2px(getContext(), 3.0));
        layout.setBubbleBorderSize(UIUtil.dip2px(getContext(), 0.5));
        layout.setArrowDownLeftRadius(0);
        layout.setArrowDownRightRadius(0);
        layout.setArrowTopLeftRadius(0);
        layout.setArrowTopRightRadius(0);

        layout.setLookPosition(UIUtil.dip2px(getContext(), 20.0));
        layout.setBubbleRadius(UIUtil.dip2px(getContext(), 4.0));
        layout.setBubbleBorderColor(ContextCompat.getColor(getContext(), R.color.color_50_333333));
        layout.setVisibility(View.VISIBLE);
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.requestLayout();
            }
        });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // SuppressLint is needed because resource ids may be non-final, which Lint flags in a
        // switch.
        switch (v.getId()) {
            case R.id.check_agree:
                // Flips agreement and refreshes the icon, which hides the hint bubble when
                // agreement becomes ticked.
                isCheckAgree = !isCheckAgree;
                initCheckAgree();
                break;
            case R.id.close:
                dismiss();
                break;
            case R.id.login_wechat:
                // With agreement the event carries "wechat". Otherwise the hint bubble is shown
                // instead.
                if (isCheckAgree) {
                    EventBus.getDefault().post(new JumpLoginEvent("wechat"));
                } else {
                    // A translationX of 0 marks the bubble as not yet positioned, so the offset is
                    // computed only once. For example, agreeLayout left 100 px at density 2 gives
                    // 100 − 40 = 60 px.
                    if (checkBubble.getTranslationX() == 0) {
                        checkBubble.setTranslationX(agreeLayout.getLeft() - UIUtil.dip2px(getContext(), 20.0));
                    }
                    checkBubble.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.login_qq:
                if (isCheckAgree) {
                    // This button posts "2" as its type string.
                    EventBus.getDefault().post(new JumpLoginEvent("2"));
                } else {
                    if (checkBubble.getTranslationX() == 0) {
                        checkBubble.setTranslationX(agreeLayout.getLeft() - UIUtil.dip2px(getContext(), 20.0));
                    }
                    checkBubble.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.login_phone:
                if (isCheckAgree) {
                    // The phone popup is destroyed on dismiss, so every click builds a new one.
                    PhoneLoginDialog phoneLoginDialog = new PhoneLoginDialog(getContext());
                    new XPopup.Builder(getContext())
                            .moveUpToKeyboard(false)
                            .dismissOnTouchOutside(true)
                            .dismissOnBackPressed(true)
                            .isDestroyOnDismiss(true)
                            .hasShadowBg(false)
                            .enableDrag(false)
                            .asCustom(phoneLoginDialog)
                            .show();
                } else {
                    // Same one-time positioning of the hint bubble as the other login buttons.
                    if (checkBubble.getTranslationX() == 0) {
                        checkBubble.setTranslationX(agreeLayout.getLeft() - UIUtil.dip2px(getContext(), 20.0));
                    }
                    checkBubble.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.to_privacy_agreement:
                // Opens the in-app web page for the privacy policy URL constant, with the given
                // title.
                WebActivity.getInstance(getContext(), "隐私政策", UrlConstants.PRIVACY_POLICY);
                break;
            case R.id.to_user_agreement:
                // Opens the user agreement URL constant the same way.
                WebActivity.getInstance(getContext(), "用户协议", UrlConstants.USER_PROTOCOL);
                break;
            default:
                break;
        }
    }

    private void initCheckAgree() {
        if (isCheckAgree) {
            // Unticking does not bring the bubble back. Only a login click while unticked does.
            checkBubble.setVisibility(View.INVISIBLE);
            checkAgreeIv.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.circle_518aff_select));
        } else {
            checkAgreeIv.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.grey_circle_no_select));
        }
    }

    /**
     * Runs on the main thread so dismiss() touches views safely, whatever thread posted the
     * LoginEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void login(LoginEvent event) {
        dismiss();
    }
}
