/*
 * Loads coupons for a view through CouponModel and reports each result with the caller's request
 * code. Most requests follow one shape: a 200 reply hands the payload to onSuccess, and other
 * replies or errors go to onFail. When the device is offline, onFail gets a fixed network-error
 * message instead. getCouponList also caches the list in VipManager. The WeChat service link is
 * delegated to an inner RMPresenter that reports to the same view, and detachView releases the
 * inner presenters too.
 */
package com.garsaza.watermark.presenter;

import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.base.Bean;
import com.garsaza.watermark.bean.ListBean;
import com.garsaza.watermark.http.httpBean.AvailableCouponBean;
import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.manager.VipManager;
import com.garsaza.watermark.model.CouponModel;
import com.garsaza.watermark.utils.NetworkUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class CouponPresenter extends BasePresenter<BaseView, CouponModel> {
    private VipPresenter mVipPresenter;
    private RMPresenter mRMPresenter;

    public CouponPresenter(BaseView view) {
        super(view);
        // Both inner presenters are bound to the same view, so their results share its onSuccess
        // and onFail with this one.
        mVipPresenter = new VipPresenter(view);
        mRMPresenter = new RMPresenter(view);
    }

    @Override
    public final void initModel() {
        model = new CouponModel();
    }

    @Override
    public void detachView() {
        super.detachView();
        if (mVipPresenter != null) {
            mVipPresenter.detachView();
        }
        if (mRMPresenter != null) {
            mRMPresenter.detachView();
        }
    }

    /**
     * Delivers only the list inside the reply, not the wrapper, so the view receives a list of
     * AvailableCouponBean.
     */
    public void getCouponAvailableList(int requestCode) {
        model.getCouponAvailableList(new Consumer<BaseResponse<ListBean.ListResBean<AvailableCouponBean>>>() {
            @Override
            public void accept(BaseResponse<ListBean.ListResBean<AvailableCouponBean>> baseResponse) throws Throwable {
                if (baseResponse.getCode() == 200) {
                    if (viewRef.get() != null) {
                        viewRef.get().onSuccess(requestCode, new Bean<>(baseResponse.getData().getList()));
                    }
                } else {
                    if (viewRef.get() != null) {
                        // A non-200 reply while offline shows the network message instead of the
                        // server's message.
                        if (!NetworkUtils.isConnected()) {
                            viewRef.get().onFail(requestCode, "网络异常,请重试！");
                        } else {
                            viewRef.get().onFail(requestCode, baseResponse.getMessage());
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // Errors thrown by the request follow the same rule. Offline gives the network
                // message; otherwise the view gets the throwable's own message, which may be null.
                if (viewRef.get() != null) {
                    if (!NetworkUtils.isConnected()) {
                        viewRef.get().onFail(requestCode, "网络异常,请重试！");
                    } else {
                        viewRef.get().onFail(requestCode, throwable.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Requests the coupon tied to the given event name and delivers a single coupon. Unlike the
     * list calls, a non-200 reply here always passes the server's message, without checking
     * connectivity.
     */
    public void getCouponByEvent(int requestCode, String event) {
        model.getCouponByEvent(event, new Consumer<BaseResponse<AvailableCouponBean>>() {
            @Override
            public void accept(BaseResponse<AvailableCouponBean> baseResponse) throws Throwable {
                // With no view held, the reply is dropped entirely.
                if (viewRef.get() != null) {
                    if (baseResponse.getCode() == 200) {
                        viewRef.get().onSuccess(requestCode, new Bean<>(baseResponse.getData()));
                    } else {
                        if (viewRef.get() != null) {
                            viewRef.get().onFail(requestCode, baseResponse.getMessage());
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                if (viewRef.get() != null) {
                    if (!NetworkUtils.isConnected()) {
                        viewRef.get().onFail(requestCode, "网络异常,请重试！");
                    } else {
                        viewRef.get().onFail(requestCode, throwable.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Fetches the user's coupon list. On a 200 reply the list is cached before the view check, so
     * VipManager is refreshed even when no view is held.
     */
    public void getCouponList(int requestCode) {
        model.getCouponList(new Consumer<BaseResponse<ListBean.ListResBean<AvailableCouponBean>>>() {
            @Override
            public void accept(BaseResponse<ListBean.ListResBean<AvailableCouponBean>> baseResponse) throws Throwable {
                if (baseResponse.getCode() == 200) {
                    //缓存可用优惠券列表
                    VipManager.getInstance().setCouponBeans(baseResponse.getData().getList());

                    // Delivers the same list object that was just cached.
                    if (viewRef.get() != null) {
                        viewRef.get().onSuccess(requestCode, new Bean<>(baseResponse.getData().getList()));
                    }
                } else {
                    if (viewRef.get() != null) {
                        if (!NetworkUtils.isConnected()) {
                            viewRef.get().onFail(requestCode, "网络异常,请重试！");
                        } else {
                            viewRef.get().onFail(requestCode, baseResponse.getMessage());
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                if (viewRef.get() != null) {
                    if (!NetworkUtils.isConnected()) {
                        viewRef.get().onFail(requestCode, "网络异常,请重试！");
                    } else {
                        viewRef.get().onFail(requestCode, throwable.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Forwards to the inner RMPresenter, whose success callback reaches this presenter's view with
     * the link string.
     */
    public void getWXServiceLInk(int requestCode) {
        mRMPresenter.getWXServiceLInk(requestCode);
    }
}
