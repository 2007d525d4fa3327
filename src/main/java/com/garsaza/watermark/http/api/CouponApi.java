/*
 * Retrofit service for coupon endpoints: two list calls send the same CommonBody and get back a
 * ListBean.ListResBean of AvailableCouponBean, while the third sends a CouponCodeBody and gets
 * back a single coupon. Each call returns a cold Observable, so a request goes out only once it is
 * subscribed to.
 */
package com.garsaza.watermark.http.api;

import com.garsaza.watermark.bean.ListBean;
import com.garsaza.watermark.http.httpBean.AvailableCouponBean;
import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.http.httpBody.CommonBody;
import com.garsaza.watermark.http.httpBody.CouponCodeBody;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CouponApi {

    /**
     * 可用优惠券列表
     */
    @POST("api/coupon/available_list")
    Observable<BaseResponse<ListBean.ListResBean<AvailableCouponBean>>> getCouponAvailableList(@Body CommonBody body);

    /**
     * 我的优惠券列表
     */
    @POST("api/coupon/list")
    Observable<BaseResponse<ListBean.ListResBean<AvailableCouponBean>>> getCouponList(@Body CommonBody body);

    /**
     * 根据code获取优惠券
     */
    @POST("api/coupon/receive_event")
    Observable<BaseResponse<AvailableCouponBean>> getCouponByEvent(@Body CouponCodeBody body);


}
