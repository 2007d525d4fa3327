/*
 * Issues user-account requests through UserApi: profile lookup, clearing the user, WeChat
 * registration and logout. Each method builds a request body and applies the base class's shared
 * transformer. It subscribes with the caller's success consumer and a CommonThrowable-wrapped
 * failure consumer, and registers the subscription via addDisposable. Only wechatRegister gets the
 * API from SSLHttpManager; the other three get it from HttpManager.
 */
package com.garsaza.watermark.model;

import com.garsaza.watermark.base.BaseModel;
import com.garsaza.watermark.http.CommonThrowable;
import com.garsaza.watermark.http.HttpManager;
import com.garsaza.watermark.http.SSLHttpManager;
import com.garsaza.watermark.http.api.UserApi;
import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.http.httpBean.JWTResponse;
import com.garsaza.watermark.http.httpBean.RegisterResponse;
import com.garsaza.watermark.http.httpBean.UserResponse;
import com.garsaza.watermark.http.httpBody.CommonBody;
import com.garsaza.watermark.http.httpBody.GetUserInfoBody;
import com.garsaza.watermark.http.httpBody.ThirdRegisterBody;

import io.reactivex.rxjava3.functions.Consumer;

public class UserModel extends BaseModel {

    /**
     * The userId is sent inside a GetUserInfoBody, and the response is a UserResponse.
     */
    public void getUserInfo(String userId, Consumer<BaseResponse<UserResponse>> onSuccess, Consumer<Throwable> onFail){
        addDisposable(HttpManager.getInstance().provideApi(UserApi.class)
                .getUserInfo(new GetUserInfoBody(userId))
                .compose(commonSchedulerTransformer())
                .subscribe(onSuccess, new CommonThrowable(onFail)));
    }

    /**
     * Sends a no-argument CommonBody and expects a UserResponse back.
     */
    public void clearUser(Consumer<BaseResponse<UserResponse>> onSuccess, Consumer<Throwable> onFail){
        addDisposable(HttpManager.getInstance().provideApi(UserApi.class)
                .clearUser(new CommonBody())
                .compose(commonSchedulerTransformer())
                .subscribe(onSuccess, new CommonThrowable(onFail)));
    }

    /**
     * The argument order here differs from the body's. Callers pass openId first, but
     * ThirdRegisterBody receives the fixed source "wechat", then nickName, unionId, avatar and
     * finally openId. Reordering the arguments below would put values in the wrong fields. The
     * response pairs a JWTResponse with a UserResponse.
     */
    public void wechatRegister(String openId, String unionId, String nickName,
                               String avatar, Consumer<BaseResponse<RegisterResponse<JWTResponse, UserResponse>>> onSuccess, Consumer<Throwable> onFail){
        addDisposable(SSLHttpManager.getInstance().provideApi(UserApi.class)
                .wxLogin(new ThirdRegisterBody("wechat", nickName, unionId, avatar,
                openId))
                .compose(commonSchedulerTransformer())
                .subscribe(onSuccess, new CommonThrowable(onFail)));
    }
    /**
     * Sends a no-argument CommonBody to the logout endpoint, obtained from HttpManager.
     */
    public void logout(Consumer<BaseResponse<UserResponse>> onSuccess,Consumer<Throwable> onFail){
        addDisposable(HttpManager.getInstance().provideApi(UserApi.class)
                .logout(new CommonBody())
                .compose(commonSchedulerTransformer())
                .subscribe(onSuccess,new CommonThrowable(onFail)));
    }

}
