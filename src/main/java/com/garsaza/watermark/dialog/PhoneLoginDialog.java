/*
 * Bottom popup for phone-number sign-in that talks to the rest of the app only through EventBus.
 * Phone edits are checked as a possible number prefix to toggle an error hint, and edits to either
 * field recompute whether the get-code and login buttons are usable. Get-code posts a
 * PhoneCheckCodeEvent and starts a 60-second countdown tracked in time, and login posts a
 * PhoneRegisterEvent. A received LoginEvent closes the popup, and onDismiss unregisters it and
 * cancels any running timer.
 */
package com.garsaza.watermark.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.garsaza.watermark.R;
import com.garsaza.watermark.event.login.LoginEvent;
import com.garsaza.watermark.event.login.PhoneCheckCodeEvent;
import com.garsaza.watermark.event.login.PhoneRegisterEvent;
import com.garsaza.watermark.utils.ToastUtil;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class PhoneLoginDialog extends BottomPopupView implements View.OnClickListener {

    private TextView mGetCodeView;
    private EditText mEditPhone;
    private EditText mEditCode;
    private View mPhoneLogin;
    private View mPhoneErrorHint;

    private CountDownTimer countDownTimer;

    /**
     * Milliseconds left in the resend countdown; 0 means no countdown is running, which is the
     * only state in which initGetCodeView may enable the get-code button.
     */
    private long time;

    public PhoneLoginDialog(@NonNull @NotNull Context context) {
        super(context);
    }


    // 初始化控件与监听
    @Override
    public final void onCreate() {
        // EventBus throws if the same subscriber is registered twice, so registration is guarded
        // in case onCreate() runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mGetCodeView = findViewById(R.id.get_code);
        mEditPhone = findViewById(R.id.phone);
        mEditCode = findViewById(R.id.code);
        mPhoneLogin = findViewById(R.id.phone_log_in);
        mPhoneErrorHint = findViewById(R.id.phone_error_hint);

        mGetCodeView.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        mPhoneLogin.setOnClickListener(this);

        mEditPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString().trim();
                // Partial text such as "15" passes while typing, while "12" can no longer become a
                // valid number, so it shows the hint and the highlighted border.
                if (!isMobilePart(str)) {
                    mPhoneErrorHint.setVisibility(VISIBLE);
                    mEditPhone.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_f9f9f9_storke_dc3c50));
                } else {
                    mPhoneErrorHint.setVisibility(GONE);
                    mEditPhone.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_f9f9f9_storke_30_484848));
                }
                initGetCodeView();
                initLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEditCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                initLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void initCountDownTime() {
        // Runs 60 s with a tick each second; the label shows whole seconds left, e.g. 42300 ms
        // remaining gives 42.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                time = millisUntilFinished;
                mGetCodeView.setText(millisUntilFinished / 1000 + "秒后可重新发送");
                initGetCodeView();
            }

            @Override
            public void onFinish() {
                // Resetting time to 0 lets initGetCodeView re-enable the button if the phone field
                // still holds a full valid number.
                time = 0;
                mGetCodeView.setText("获取验证码");
                initGetCodeView();
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }


    // 注销事件并取消倒计时
    @Override
    public final void onDismiss() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_phone_login;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void login(LoginEvent loginEvent) {
        // Delivered on the main thread because dismiss() works on views; any LoginEvent posted
        // while this popup is registered closes it.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.close:
                dismiss();
                break;
            case R.id.get_code:
                // The number is re-validated at tap time; only a full valid number posts the
                // request and starts the countdown, otherwise a toast asks the user to check it.
                if (isMobileNO(mEditPhone.getText().toString().trim())) {
                    EventBus.getDefault().post(new PhoneCheckCodeEvent(mEditPhone.getText().toString().trim()));
                    initCountDownTime();
                } else {
                    ToastUtil.showCustomTextCenter("请检查手机号是否正确", 1000);
                }
                break;
            case R.id.phone_log_in:
                if (isMobileNO(mEditPhone.getText().toString().trim())) {
                    // Sends the trimmed phone and code; the code's length is gated only by the
                    // login button's enabled state.
                    EventBus.getDefault().post(new PhoneRegisterEvent(mEditPhone.getText().toString().trim(), mEditCode.getText().toString().trim()));
                } else {
                    ToastUtil.showCustomTextCenter("请检查手机号是否正确", 1000);
                }
                break;
            default:
                break;
        }
    }

    private void initGetCodeView() {
        // During a countdown the button is disabled yet left at full opacity, showing the seconds
        // label; otherwise it is enabled only for an 11-digit number that passes isMobileNO.
        if (time == 0) {
            String phone = mEditPhone.getText().toString().trim();
            if (phone.length() == 11 && isMobileNO(phone)) {
                mGetCodeView.setAlpha(1);
                mGetCodeView.setEnabled(true);
            } else {
                // Alpha doubles as the enabled flag: the button is dimmed to 0.5 and disabled only
                // when it is currently at 1.
                if (mGetCodeView.getAlpha() == 1) {
                    mGetCodeView.setAlpha(0.5f);
                    mGetCodeView.setEnabled(false);
                }
            }
        } else {
            mGetCodeView.setAlpha(1);
            mGetCodeView.setEnabled(false);
        }

    }

    private void initLoginButton() {
        // Enabled only for a valid 11-digit phone and an untrimmed code of exactly 6 characters;
        // alpha 0.5 or 1 again marks the current state.
        if (mEditPhone.getText().toString().trim().length() == 11 && mEditCode.getText().toString().length() == 6 && isMobileNO(mEditPhone.getText().toString().trim())) {
            if (mPhoneLogin.getAlpha() == 0.5) {
                mPhoneLogin.setEnabled(true);
                mPhoneLogin.setAlpha(1);
            }
        } else {
            if (mPhoneLogin.getAlpha() == 1) {
                mPhoneLogin.setEnabled(false);
                mPhoneLogin.setAlpha(0.5f);
            }
        }
    }

    /**
     * Full-number check: a 1, then 3 to 9, then nine more digits, so "13812345678" passes and
     * "12812345678" or a 10-digit string fails.
     */
    public boolean isMobileNO(String phone) {
        //判断手机号码是否是11位
        Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    public boolean isMobilePart(String phone) {

        // Accepts any text that could still grow into a number matching isMobileNO: empty, "1",
        // "1" plus 3-9, then digits up to 11 characters in total; "1580" passes, while "12" or any
        // 12-character text fails.
        if (phone.length() == 0) {
            return true;
        } else if (phone.length() == 1) {
            if ("1".equals(phone)) {
                return true;
            } else {
                return false;
            }
        } else {
            if (phone.length() == 2) {
                Pattern p = Pattern.compile("^1[3-9]$");
                Matcher m = p.matcher(phone);
                return m.matches();
            } else if (phone.length() <= 11) {
                Pattern p = Pattern.compile("^1[3-9]\\d*$");
                Matcher m = p.matcher(phone);
                return m.matches();
            } else {
                return false;
            }
        }
    }
}
