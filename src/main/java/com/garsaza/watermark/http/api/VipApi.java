/*
 * Retrofit service for membership and purchases: it checks the membership grade, loads two product
 * lists that take the same VipGoodsBody, creates an order and then queries it. Each call returns a
 * cold Observable of a BaseResponse.
 */
package com.garsaza.watermark.http.api;

import com.garsaza.watermark.bean.EmptyBean;
import com.garsaza.watermark.bean.EquityBean;
import com.garsaza.watermark.bean.ListBean;
import com.garsaza.watermark.bean.VipPayBean;
import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.http.httpBean.GoodsBean;
import com.garsaza.watermark.http.httpBody.CheckPayBody;
import com.garsaza.watermark.http.httpBody.CommonBody;
import com.garsaza.watermark.http.httpBody.CreatePayBody;
import com.garsaza.watermark.http.httpBody.VipGoodsBody;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * createPay returns the VipPayBean needed to start payment. queryOrder then checks the order, and
 * because its data is EmptyBean the caller reads only the response envelope. getVipGoods and
 * getVipGoodsForVip take the same body type but post to different paths.
 */
public interface VipApi {

    /**
     * 检查会员等级
     */
    @POST("api/config/vip/grade")
    Observable<BaseResponse<EquityBean>> getGrade(@Body CommonBody body);

    /**
     * 获取商品列表
     */
    @POST("api/product/list")
    Observable<BaseResponse<ListBean.ListResBean<GoodsBean>>> getVipGoods(@Body VipGoodsBody body);

    /**
     * 获取会员商品列表
     */
    @POST("api/product/vip")
    Observable<BaseResponse<ListBean.ListResBean<GoodsBean>>> getVipGoodsForVip(@Body VipGoodsBody body);

    /**
     * 创建订单
     */
    @POST("api/user/createOrder")
    Observable<BaseResponse<VipPayBean>> createPay(@Body CreatePayBody body);

    /**
     * 查询订单
     */
    @POST("api/user/queryOrder")
    Observable<BaseResponse<EmptyBean>> queryOrder(@Body CheckPayBody body);


}
