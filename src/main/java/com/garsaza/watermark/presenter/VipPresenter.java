/*
 * Runs the VIP purchase flow for a view through VipModel: creating a payment order, loading the
 * goods list, loading grade and equity details, and checking whether an order was paid. A reply
 * with code 200 goes to the view's onSuccess under the caller's requestId. createPay and getGoods
 * report other replies and errors through onFail. getGrade reports only success and just logs
 * errors. queryOrder reports failure as a PayFailEvent on the default EventBus instead of onFail.
 * getGoods also caches the goods list in the VipManager singleton.
 */
package com.garsaza.watermark.presenter;

import android.util.Log;

import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.base.Bean;
import com.garsaza.watermark.bean.EmptyBean;
import com.garsaza.watermark.bean.EquityBean;
import com.garsaza.watermark.bean.ListBean;
import com.garsaza.watermark.bean.VipPayBean;
import com.garsaza.watermark.bean.vip.PayFailEvent;
import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.http.httpBean.GoodsBean;
import com.garsaza.watermark.http.httpBody.CheckPayBody;
import com.garsaza.watermark.http.httpBody.CommonBody;
import com.garsaza.watermark.http.httpBody.CreatePayBody;
import com.garsaza.watermark.manager.VipManager;
import com.garsaza.watermark.model.VipModel;
import com.garsaza.watermark.utils.NetworkUtils;

import io.reactivex.rxjava3.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

public class VipPresenter extends BasePresenter<BaseView, VipModel> {

    public VipPresenter(BaseView baseView) {
        super(baseView);
    }

    @Override
    public final void initModel() {
        this.model = new VipModel();
    }

    /**
     * Non-200 replies show the server's message while online, but every transport error becomes
     * the same generic network message.
     */
    public void createPay(int requestId, CreatePayBody createPayBody) {
        model.createPay(createPayBody, new Consumer<BaseResponse<VipPayBean>>() {
            @Override
            public void accept(BaseResponse<VipPayBean> vipPayBeanBaseResponse) throws Throwable {
                if (vipPayBeanBaseResponse.getCode() == 200) {
                    if (viewRef.get() != null) {
                        viewRef.get().onSuccess(requestId, new Bean<>(vipPayBeanBaseResponse.getData()));
                    }
                } else {

                    if (viewRef.get() != null) {
                        if (!NetworkUtils.isConnected()) {
                            viewRef.get().onFail(requestId, "网络异常,请重试！");
                        } else {
                            viewRef.get().onFail(requestId, vipPayBeanBaseResponse.getMessage());
                        }
                    }

                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                if (viewRef.get() != null) {
                    viewRef.get().onFail(requestId, "网络异常,请重试！");
                }
            }
        });
    }

    /**
     * isHmacPayMode is passed to the model unchanged; this presenter does not read it.
     */
    public void getGoods(int requestId, boolean isHmacPayMode) {
        model.getGoods(isHmacPayMode, new Consumer<BaseResponse<ListBean.ListResBean<GoodsBean>>>() {
            @Override
            public void accept(BaseResponse<ListBean.ListResBean<GoodsBean>> listResBeanBaseResponse) throws Throwable {
                if (listResBeanBaseResponse.getCode() == 200) {
                    // The cache is filled before the view check, so the goods list is stored even
                    // when no view is left to show it.
                    VipManager.getInstance().setGoodsBeans(listResBeanBaseResponse.getData().getList());
                    if (viewRef.get() != null) {
                        viewRef.get().onSuccess(requestId, new Bean<>(listResBeanBaseResponse.getData().getList()));
                    }
                } else {
                    if (viewRef.get() != null) {
                        if (!NetworkUtils.isConnected()) {
                            viewRef.get().onFail(requestId, "网络异常,请重试！");
                        } else {
                            viewRef.get().onFail(requestId, listResBeanBaseResponse.getMessage());
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                if (viewRef.get() != null) {
                    viewRef.get().onFail(requestId, "网络异常,请重试！");
                }
            }
        });
    }

    public void getGrade(int requestId) {
        // Each call sends a fresh empty CommonBody.
        model.getGrade(new CommonBody(), new Consumer<BaseResponse<EquityBean>>() {
            @Override
            public void accept(BaseResponse<EquityBean> listResBeanBaseResponse) throws Throwable {
                // Replies other than 200 produce no callback at all, so the view is not told of a
                // failed load.
                if (listResBeanBaseResponse.getCode() == 200) {
                    if (viewRef.get() != null) {
                        viewRef.get().onSuccess(requestId, new Bean<>(listResBeanBaseResponse.getData()));
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // Errors are only logged, with an empty message, and the view is not notified.
                Log.i("throwable", "");
            }
        });
    }

    /**
     * Only orderId is sent to the server; payType and orderNo are kept only to be copied into a
     * PayFailEvent, so subscribers can tell which order failed.
     */
    public void queryOrder(int requestId, int payType, int orderId, String orderNo) {
        model.queryOrder(new CheckPayBody(orderId), new Consumer<BaseResponse<EmptyBean>>() {
            @Override
            public void accept(BaseResponse<EmptyBean> entityBaseResponse) throws Throwable {
                if (viewRef.get() != null) {
                    if (entityBaseResponse.getCode() == 200) {
                        // EmptyBean has no content, so success is signalled with an empty string
                        // payload.
                        viewRef.get().onSuccess(requestId, new Bean<>(""));
                    } else {
                        // The server's code is carried in the event; for example, a reply with
                        // code 500 posts PayFailEvent(orderNo, payType, 500). It is posted only
                        // while the view is present.
                        EventBus.getDefault().post(new PayFailEvent(orderNo, payType, entityBaseResponse.getCode()));
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                if (viewRef.get() != null) {
                    // A transport error has no server code, so the event carries the fixed value
                    // 404 instead.
                    EventBus.getDefault().post(new PayFailEvent(orderNo, payType, 404));
                }
            }
        });
    }
}
