/*
 * Retrofit service with one POST call that sends an AppConfigBody as the JSON body and emits the
 * wrapped AppConfigBean through an RxJava Observable.
 */
package com.garsaza.watermark.http.api;

import com.garsaza.watermark.bean.AppConfigBean;
import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.http.httpBody.AppConfigBody;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AppApi {

    /**
     * 获取全局配置
     */
    @POST("api/config/get_tag")
    Observable<BaseResponse<AppConfigBean>> getAppConfig(@Body AppConfigBody body);

}
