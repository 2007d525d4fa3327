/*
 * Receives results from the WeChat SDK for a sign-in request and turns a successful authorization
 * into an app login. onCreate and onNewIntent pass the launching intent to the SDK, which calls
 * back onResp. An OK auth response sends its code and url to the presenter under WX_LOGIN.
 * onSuccess for that code stores the user, posts a LoginEvent and closes the screen, while failure
 * paths finish the activity, some with a toast.
 */
package com.garsaza.watermark.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.base.Bean;
import com.garsaza.watermark.base.HalfBaseMVPActivity;
import com.garsaza.watermark.bean.User;
import com.garsaza.watermark.bean.WXTokenBean;
import com.garsaza.watermark.event.login.LoginEvent;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.wxapi.presenter.WXEntryPresenter;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends HalfBaseMVPActivity<BaseView, WXEntryPresenter> implements IWXAPIEventHandler {

    private static final int GET_ACCESS_TOKEN = 1;
    private static final int REFRESH_ACCESS_TOKEN = 2;
    private static final int GET_USER_INFO = 3;
    private static final int CHECK_ACCESS_TOKEN = 4;
    /**
     * Request code passed to the presenter's login and matched in onSuccess.
     */
    private static final int WX_LOGIN = 5;
    private static final String WX_ACCESS_TOKEN = "wx_access_token";

    private WXTokenBean tokenBean;

    @Override
    public final int getLayoutId() {
        return 0;
    }

    @Override
    public final void initView() {

    }

    @Override
    public final void initData() {

    }

    @Override
    public final BasePresenter createPresenter() {
        return new WXEntryPresenter(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // handleIntent reports results back through onReq and onResp on this activity. A throw
            // or a false return closes the screen with a toast.
            if (!presenter.getWxApi().handleIntent(getIntent(), this)) {
                ToastUtil.showCustomTextCenter("授权失败,请稍后重试", 1000L);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showCustomTextCenter("授权失败,请稍后重试", 1000L);
            finish();
        }
    }

    @Override
    public void onFail(int what, String cause) {
        ToastUtil.showCustomTextCenter("登录失败,请稍后重试", 1000L);
        finish();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this one.
        setIntent(intent);
        if (!presenter.getWxApi().handleIntent(intent, this)) {
            ToastUtil.showCustomTextCenter("授权失败,请稍后重试", 1000L);
            finish();
        }
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

        // Any non-OK error code, such as a user cancel or denial, closes the screen without a
        // toast.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
        } else if(baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            try {
                SendAuth.Resp authResp = (SendAuth.Resp)baseResp;
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
            SendAuth.Resp authResp = (SendAuth.Resp)baseResp;
            System.out.println("wxcode=" + authResp.url);
           // The authorization code and url start the login; onSuccess handles the WX_LOGIN
           // result.
           presenter.login(WX_LOGIN, authResp.code, authResp.url);
        }else if(baseResp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            finish();
        }
    }

    @Override
    public void onSuccess(int what, Bean o) {
        switch (what) {
            case WX_LOGIN:
                // Only WX_LOGIN is handled here; the bean's payload is cast to User, and the event
                // names the login source.
                UserManager.getInstance().login((User) o.getT());
                EventBus.getDefault().post(new LoginEvent("wechat"));
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so Activity's own key handling,
        // including back, does not run.
        return false;
    }


}
