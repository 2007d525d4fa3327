/*
 * Requests the app configuration through the SSL-backed API manager and hands the response to the
 * caller's callbacks. The request uses a new AppConfigBody and passes through the base class's
 * shared transformer. Its subscription is registered with addDisposable, and failures reach onFail
 * through CommonThrowable.
 */
package com.garsaza.watermark.model;

import com.garsaza.watermark.base.BaseModel;
import com.garsaza.watermark.bean.AppConfigBean;
import com.garsaza.watermark.http.CommonThrowable;
import com.garsaza.watermark.http.SSLHttpManager;
import com.garsaza.watermark.http.api.AppApi;
import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.http.httpBody.AppConfigBody;

import io.reactivex.rxjava3.functions.Consumer;

public class AppModel extends BaseModel {

    public void getAppConfig(Consumer<BaseResponse<AppConfigBean>> onSuccess, Consumer<Throwable> onFail){
        addDisposable(SSLHttpManager.getInstance().provideApi(AppApi.class)
                .getAppConfig(new AppConfigBody())
                .compose(commonSchedulerTransformer())
                .subscribe(onSuccess,new CommonThrowable(onFail)));
    }
}
