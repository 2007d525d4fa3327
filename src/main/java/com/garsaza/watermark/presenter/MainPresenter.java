/*
 * Serves the main activity by forwarding each request to a child presenter built for that area:
 * app config, user, WeChat login, coupons and goods. Every child is constructed with the same
 * activity, so all results arrive at MainActivity. The caller tells them apart only by the request
 * code it passes. This presenter has no model of its own.
 */
package com.garsaza.watermark.presenter;

import com.garsaza.watermark.MainActivity;
import com.garsaza.watermark.base.BaseModel;
import com.garsaza.watermark.base.BasePresenter;

public class MainPresenter extends BasePresenter<MainActivity, BaseModel> {

    private WechatPresenter mWechatPresenter;
    private UserPresenter mUserPresenter;
    private CouponPresenter mCouponPresenter;
    private VipPresenter mVipPresenter;
    private AppPresenter mAppPresenter;

    public MainPresenter(MainActivity view) {
        super(view);
        mAppPresenter = new AppPresenter(view);
        mUserPresenter = new UserPresenter(view);
        mWechatPresenter = new WechatPresenter(view);
        mCouponPresenter = new CouponPresenter(view);
        mVipPresenter = new VipPresenter(view);
    }

    @Override
    public final void initModel() {
    }

    @Override
    public void detachView() {
        // Every child must be detached here because each holds the activity on its own; the base
        // call only covers this presenter.
        mAppPresenter.detachView();
        mUserPresenter.detachView();
        mWechatPresenter.detachView();
        mCouponPresenter.detachView();
        mVipPresenter.detachView();
        super.detachView();
    }

    public void startWechatLogin() {
        mWechatPresenter.startWxLogin();
    }

    /**
     * The token goes to UserPresenter.getUserInfo unchanged.
     */
    public void refreshUser(int requestCode, String accessToken) {
        mUserPresenter.getUserInfo(requestCode, accessToken);
    }

    public void getAppConfig(int requestCode) {
        mAppPresenter.getAppConfig(requestCode);
    }

    public void getCouponAvailableList(int requestCode) {
        mCouponPresenter.getCouponAvailableList(requestCode);
    }

    public void getCouponList(int requestCode) {
        mCouponPresenter.getCouponList(requestCode);
    }

    public void getGoodsList(int requestCode) {
        mVipPresenter.getGoods(requestCode, false);
    }

    public void getCouponByEvent(int requestCode, String event) {
        mCouponPresenter.getCouponByEvent(requestCode, event);
    }

}
