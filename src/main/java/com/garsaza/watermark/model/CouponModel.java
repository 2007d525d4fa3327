/*
 * Wraps three CouponApi endpoints, each obtained from the SSL-backed manager, as callback-style
 * calls. Every method builds its request body and applies the base class's shared transformer. It
 * then subscribes with the caller's success consumer and a CommonThrowable that wraps the failure
 * consumer. The subscription is registered through addDisposable.
 */
package com.garsaza.watermark.model;

import com.garsaza.watermark.base.BaseModel;
import com.garsaza.watermark.bean.ListBean;
import com.garsaza.watermark.http.CommonThrowable;
import com.garsaza.watermark.http.SSLHttpManager;
import com.garsaza.watermark.http.api.CouponApi;
import com.garsaza.watermark.http.httpBean.AvailableCouponBean;
import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.http.httpBody.CommonBody;
import com.garsaza.watermark.http.httpBody.CouponCodeBody;

import io.reactivex.rxjava3.functions.Consumer;

public class CouponModel extends BaseModel {

    /**
     * Sends a new no-argument CommonBody; the result is a list wrapper of AvailableCouponBean.
     */
    public void getCouponList(Consumer<BaseResponse<ListBean.ListResBean<AvailableCouponBean>>> onSuccess, Consumer<Throwable> onFail){
        addDisposable(SSLHttpManager.getInstance().provideApi(CouponApi.class)
                .getCouponList(new CommonBody())
                .compose(commonSchedulerTransformer())
                .subscribe(onSuccess,new CommonThrowable(onFail)));
    }

    /**
     * Uses the same body and result type as getCouponList but calls the separate
     * getCouponAvailableList endpoint.
     */
    public void getCouponAvailableList(Consumer<BaseResponse<ListBean.ListResBean<AvailableCouponBean>>> onSuccess,Consumer<Throwable> onFail){
        addDisposable(SSLHttpManager.getInstance().provideApi(CouponApi.class)
                .getCouponAvailableList(new CommonBody())
                .compose(commonSchedulerTransformer())
                .subscribe(onSuccess,new CommonThrowable(onFail)));
    }

    /**
     * The eventId is wrapped in a CouponCodeBody, and the response carries a single
     * AvailableCouponBean rather than a list.
     */
    public void getCouponByEvent(String eventId,Consumer<BaseResponse<AvailableCouponBean>> onSuccess,Consumer<Throwable> onFail){
        addDisposable(SSLHttpManager.getInstance().provideApi(CouponApi.class)
                .getCouponByEvent(new CouponCodeBody(eventId))
                .compose(commonSchedulerTransformer())
                .subscribe(onSuccess,new CommonThrowable(onFail)));
    }
}
