/*
 * Retrofit service for the user account and device-registration endpoints, each a POST with a JSON
 * body that returns a BaseResponse-wrapped result as an Observable.
 */
package com.garsaza.watermark.http.api;

import com.garsaza.watermark.bean.EmptyBean;
import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.http.httpBean.JWTResponse;
import com.garsaza.watermark.http.httpBean.RegisterResponse;
import com.garsaza.watermark.http.httpBean.UserResponse;
import com.garsaza.watermark.http.httpBody.CommonBody;
import com.garsaza.watermark.http.httpBody.DeviceBody;
import com.garsaza.watermark.http.httpBody.ThirdRegisterBody;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The login path begins with a slash, so Retrofit resolves it from the host root and drops any
 * path in the base URL. The other paths here are relative and are appended to the base URL path,
 * so the two kinds can reach different addresses when the base URL has a path.
 */
public interface UserApi {

    /**
     * 第三方用户注册
     */
    @POST("/api/user/login")
    Observable<BaseResponse<RegisterResponse<JWTResponse, UserResponse>>> wxLogin(@Body ThirdRegisterBody body);

    /**
     * 获取用户信息
     */
    @POST("api/user/query")
    Observable<BaseResponse<UserResponse>> getUserInfo(@Body CommonBody body);

    /**
     * 退出登录
     */
    @POST("api/user/logout")
    Observable<BaseResponse<UserResponse>> logout(@Body CommonBody body);

    /**
     * 注销用户
     */
    @POST("api/user/cancel")
    Observable<BaseResponse<UserResponse>> clearUser(@Body CommonBody body);


    /**
     * 设备注册
     */
    @POST("api/device/register")
    Observable<BaseResponse<EmptyBean>> deviceRegister(@Body DeviceBody body);

}
