/*
 * Fetches a count from RemoveApi and a WeChat channel link, delivering each response to the
 * caller's callbacks. Both calls send a no-argument CommonBody and apply the base class's shared
 * transformer. Both route errors through CommonThrowable and register their subscription with
 * addDisposable.
 */
package com.garsaza.watermark.model;

import com.garsaza.watermark.base.BaseModel;
import com.garsaza.watermark.http.CommonThrowable;
import com.garsaza.watermark.http.HttpManager;
import com.garsaza.watermark.http.SSLHttpManager;
import com.garsaza.watermark.http.api.RemoveApi;
import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.http.httpBean.RemoveNumResponse;
import com.garsaza.watermark.http.httpBean.WXChannelLinkResponse;
import com.garsaza.watermark.http.httpBody.CommonBody;

import io.reactivex.rxjava3.functions.Consumer;

public class RMModel extends BaseModel {

    public void getRMNum(Consumer<BaseResponse<RemoveNumResponse>> onSuccess, Consumer<Throwable> onFail){
        addDisposable(SSLHttpManager.getInstance().provideApi(RemoveApi.class)
                .getRemoveWMNum(new CommonBody())
                .compose(commonSchedulerTransformer())
                .subscribe(onSuccess,new CommonThrowable(onFail)));
    }

    /**
     * Unlike getRMNum, this call obtains RemoveApi from HttpManager rather than SSLHttpManager.
     */
    public void getWXServiceLInk(Consumer<BaseResponse<WXChannelLinkResponse>> onSuccess,Consumer<Throwable> onFail){
        addDisposable(HttpManager.getInstance().provideApi(RemoveApi.class)
                .getWXChannelLInk(new CommonBody())
                .compose(commonSchedulerTransformer())
                .subscribe(onSuccess,new CommonThrowable(onFail)));
    }
}
