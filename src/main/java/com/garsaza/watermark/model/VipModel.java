/*
 * Wraps VipApi calls, all obtained from the SSL-backed manager: goods listing, grade lookup,
 * payment creation and order query. Each call applies the base class's shared transformer and
 * subscribes with the caller's success consumer and a CommonThrowable-wrapped failure consumer.
 * Each subscription is registered via addDisposable. Apart from getGoods, every request body is
 * supplied by the caller.
 */
package com.garsaza.watermark.model;

import com.garsaza.watermark.base.BaseModel;
import com.garsaza.watermark.bean.EmptyBean;
import com.garsaza.watermark.bean.EquityBean;
import com.garsaza.watermark.bean.ListBean;
import com.garsaza.watermark.bean.VipPayBean;
import com.garsaza.watermark.http.CommonThrowable;
import com.garsaza.watermark.http.SSLHttpManager;
import com.garsaza.watermark.http.api.VipApi;
import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.http.httpBean.GoodsBean;
import com.garsaza.watermark.http.httpBody.CheckPayBody;
import com.garsaza.watermark.http.httpBody.CommonBody;
import com.garsaza.watermark.http.httpBody.CreatePayBody;
import com.garsaza.watermark.http.httpBody.VipGoodsBody;

import io.reactivex.rxjava3.functions.Consumer;

public class VipModel extends BaseModel {

    /**
     * Picks the endpoint from isVip: true calls getVipGoodsForVip and false calls getVipGoods.
     * Both send a new VipGoodsBody and deliver the same list type, so callers handle one result
     * shape either way.
     */
    public void getGoods(boolean isVip, Consumer<BaseResponse<ListBean.ListResBean<GoodsBean>>> onSuccess, Consumer<Throwable> onFail){
        if (isVip){
            addDisposable(SSLHttpManager.getInstance().provideApi(VipApi.class).getVipGoodsForVip(new VipGoodsBody())
                    .compose(commonSchedulerTransformer())
                    .subscribe(onSuccess,new CommonThrowable(onFail)));
        }else {
            addDisposable(SSLHttpManager.getInstance().provideApi(VipApi.class).getVipGoods(new VipGoodsBody())
                    .compose(commonSchedulerTransformer())
                    .subscribe(onSuccess,new CommonThrowable(onFail)));
        }
    }

    /**
     * The caller's CommonBody is forwarded unchanged, and the response payload is an EquityBean.
     */
    public void getGrade(CommonBody body, Consumer<BaseResponse<EquityBean>> onSuccess, Consumer<Throwable> onFail){
        addDisposable(SSLHttpManager.getInstance().provideApi(VipApi.class).getGrade(body)
                .compose(commonSchedulerTransformer())
                .subscribe(onSuccess,new CommonThrowable(onFail)));
    }

    /**
     * Forwards the caller's CreatePayBody and delivers a VipPayBean on success.
     */
    public void createPay(CreatePayBody body, Consumer<BaseResponse<VipPayBean>> onSuccess,Consumer<Throwable> onFail){
        addDisposable(SSLHttpManager.getInstance().provideApi(VipApi.class).createPay(body)
                .compose(commonSchedulerTransformer())
                .subscribe(onSuccess,new CommonThrowable(onFail)));
    }

    /**
     * Forwards the caller's CheckPayBody; the response payload is an EmptyBean.
     */
    public void queryOrder(CheckPayBody body, Consumer<BaseResponse<EmptyBean>> onSuccess, Consumer<Throwable> onFail){
        addDisposable(SSLHttpManager.getInstance().provideApi(VipApi.class).queryOrder(body)
                .compose(commonSchedulerTransformer())
                .subscribe(onSuccess,new CommonThrowable(onFail)));
    }
}
