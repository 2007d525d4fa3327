/*
 * Retrofit service for GET calls that pass all their inputs as query parameters: refreshing a
 * WeChat access token, checking whether a token has expired, and fetching user info. They return
 * Retrofit Calls of plain beans.
 */
package com.garsaza.watermark.http.api;

import com.garsaza.watermark.bean.WXCheckToken;
import com.garsaza.watermark.bean.WXTokenBean;
import com.garsaza.watermark.bean.WXUserInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * These results are not BaseResponse, so the 501 and 502 checks in GSonResponseBodyConverter never
 * fire for them.
 */
public interface WechatApi {

    /**
     * 刷新微信access_token
     *
     * @param appId        appId
     * @param grant_type   grant_type
     * @param refreshToken refresh_token
     */
    @GET("oauth2/refresh_token")
    Call<WXTokenBean> refreshAccessToken(@Query("appid") String appId, @Query("grant_type") String grant_type, @Query("refresh_token") String refreshToken);

    /**
     * 检查access_token是否过期
     */
    @GET("auth")
    Call<WXCheckToken> isExpireAccessToken(@Query("access_token") String accessToken, @Query("openid") String openId);

    /**
     * 获取微信用户信息
     *
     * @param lang 语言
     */
    @GET("userinfo")
    Call<WXUserInfo> getWeChatUserInfo(@Query("access_token") String accessToken, @Query("openid") String openId, @Query("lang") String lang);

}
