/*
 * Carries the account actions (deleting the account, fetching the latest profile, logging out and
 * registering with WeChat credentials) between a view and UserModel. Each method gives the model a
 * reply consumer and an error consumer. A reply with code 200 is passed to the view's onSuccess
 * under the caller's requestId. Other replies go to onFail, with a network message when
 * NetworkUtils reports no connection and the server's or exception's message otherwise.
 * TokenManager is the shared state: registration stores the new access token, account deletion
 * blanks it, and getUserInfo copies the stored token into the User it builds.
 */
package com.garsaza.watermark.presenter;

import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.base.Bean;
import com.garsaza.watermark.bean.User;
import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.http.httpBean.JWTResponse;
import com.garsaza.watermark.http.httpBean.RegisterResponse;
import com.garsaza.watermark.http.httpBean.UserResponse;
import com.garsaza.watermark.manager.TokenManager;
import com.garsaza.watermark.model.UserModel;
import com.garsaza.watermark.utils.NetworkUtils;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * viewRef is read again at each report, and most reports are skipped when get() returns null, so a
 * reply arriving after the view is released is dropped.
 */
public class UserPresenter extends BasePresenter<BaseView, UserModel> {

    public UserPresenter(BaseView baseView) {
        super(baseView);
    }

    @Override
    public final void initModel() {
        // model stays unset until this runs, and every request method below calls into it.
        this.model = new UserModel();
    }

    /**
     * 删除帐号
     */
    public void clearUser(int requestId) {
        // Connectivity is checked before sending, so an offline deletion fails at once with a
        // network message and the model is not called.
        if (!NetworkUtils.isConnected()) {
            viewRef.get().onFail(requestId, "网络错误请重试");
            return;
        }
        model.clearUser(new Consumer<BaseResponse<UserResponse>>() {
            @Override
            public void accept(BaseResponse<UserResponse> userResponseBaseResponse) throws Throwable {
                if (userResponseBaseResponse.getCode() == 200) {
                    if (viewRef.get() != null) {
                        viewRef.get().onSuccess(requestId, new Bean<>(userResponseBaseResponse.getData()));
                    }
                    // This sits outside the view check, so the stored token is blanked after a
                    // successful deletion even if the view is gone.
                    TokenManager.getInstance().setToken("");
                } else {
                    if (viewRef.get() != null) {
                        // For a non-200 reply, connectivity is checked at the moment the reply
                        // arrives: offline gives a network message, online gives the server's
                        // message.
                        if (!NetworkUtils.isConnected()) {
                            viewRef.get().onFail(requestId, "网络错误,请重试!");
                        } else {
                            viewRef.get().onFail(requestId, userResponseBaseResponse.getMessage());
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                if (viewRef.get() != null) {
                    if (!NetworkUtils.isConnected()) {
                        viewRef.get().onFail(requestId, "网络错误,请重试!");
                    } else {
                        // While online, transport errors show the exception's own message rather
                        // than a generic one.
                        viewRef.get().onFail(requestId, throwable.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 获取最新用户信息
     */
    public void getUserInfo(int requestId, String token) {
        // The token argument goes only to the request; the User returned to the view takes its
        // token from TokenManager instead.
        model.getUserInfo(token, new Consumer<BaseResponse<UserResponse>>() {
            @Override
            public void accept(BaseResponse<UserResponse> userResponseBaseResponse) throws Throwable {
                if (userResponseBaseResponse.getCode() == 200) {
                    if (viewRef.get() != null) {
                        // Copies the profile fields into a User under the app's names, for example
                        // nickname to nickName and photo to head_pic, so the view receives the
                        // same type that registration produces.
                        User user = new User();
                        UserResponse userResponse = userResponseBaseResponse.getData();
                        user.setAccess_token(TokenManager.getInstance().getToken());
                        user.setNickName(userResponse.nickname);
                        user.setUserId(userResponse.user_id);
                        user.setHead_pic(userResponse.photo);
                        user.setReg_time(userResponse.reg_time);
                        user.setVip_level(userResponse.vip_level);
                        user.setVip_stime(userResponse.vip_stime);
                        user.setVip_etime(userResponse.vip_etime);
                        user.setVip_pay_num(userResponse.vip_pay_num);
                        viewRef.get().onSuccess(requestId, new Bean<>(user));
                        return;
                    }
                } else {
                    if (viewRef.get() != null) {
                        if (!NetworkUtils.isConnected()) {
                            viewRef.get().onFail(requestId, "网络异常！");
                        } else {
                            viewRef.get().onFail(requestId, userResponseBaseResponse.getMessage());
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                if (viewRef.get() != null) {
                    // Every transport error is reported with the same generic network message,
                    // whatever the exception says.
                    viewRef.get().onFail(requestId, "网络异常！");
                }
            }
        });
    }

    /**
     * 退出登录
     */
    public void logout(int requestId) {
        // Logout neither checks connectivity first nor clears TokenManager; failures pass on the
        // server's message or the exception's message as they are.
        model.logout(new Consumer<BaseResponse<UserResponse>>() {
            @Override
            public void accept(BaseResponse<UserResponse> userResponseBaseResponse) throws Throwable {
                if (userResponseBaseResponse.getCode() == 200) {
                    if (viewRef.get() != null) {
                        viewRef.get().onSuccess(requestId, new Bean<>(userResponseBaseResponse.getData()));
                    }
                } else {
                    if (viewRef.get() != null) {
                        viewRef.get().onFail(requestId, userResponseBaseResponse.getMessage());
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                if (viewRef.get() != null) {
                    viewRef.get().onFail(requestId, throwable.getMessage());
                }
            }
        });
    }

    /**
     * 注册帐号
     */
    public void registerWechat(int requestId, String openId, String unionId, String photo, String nickname) {
        // This method takes photo before nickname, but the model is given nickname before photo,
        // so the two are swapped on purpose when passed along.
        model.wechatRegister(openId, unionId, nickname, photo, new Consumer<BaseResponse<RegisterResponse<JWTResponse, UserResponse>>>() {
            @Override
            public void accept(BaseResponse<RegisterResponse<JWTResponse, UserResponse>> registerResponseBaseResponse) throws Throwable {
                if (registerResponseBaseResponse.getCode() == 200) {
                    if (viewRef.get() != null) {
                        User user = new User();
                        // On success the data holds both the JWT part and the user part; the JWT's
                        // access_token is what later requests rely on.
                        JWTResponse jwt = registerResponseBaseResponse.getData().getJwt();
                        UserResponse userResponse = registerResponseBaseResponse.getData().getUser();
                        // The token is stored before the User is built, so a later getUserInfo can
                        // copy it; this happens only while the view is present.
                        TokenManager.getInstance().setToken(jwt.access_token);
                        user.setAccess_token(jwt.access_token);
                        user.setNickName(userResponse.nickname);
                        user.setUserId(userResponse.user_id);
                        user.setHead_pic(userResponse.photo);
                        user.setReg_time(userResponse.reg_time);
                        user.setVip_level(userResponse.vip_level);
                        user.setVip_stime(userResponse.vip_stime);
                        user.setVip_etime(userResponse.vip_etime);
                        user.setVip_pay_num(userResponse.vip_pay_num);
                        viewRef.get().onSuccess(requestId, new Bean<>(user));
                    }
                } else {
                    if (viewRef.get() != null) {
                        if (!NetworkUtils.isConnected()) {
                            // As in the other methods, being offline when a failure arrives
                            // replaces the server's or exception's message with a network message.
                            viewRef.get().onFail(requestId, "网络异常,请重试！");
                        } else {
                            viewRef.get().onFail(requestId, registerResponseBaseResponse.getMessage());
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                if (viewRef.get() != null) {
                    if (!NetworkUtils.isConnected()) {
                        viewRef.get().onFail(requestId, "网络异常,请重试！");
                    } else {
                        viewRef.get().onFail(requestId, throwable.getMessage());
                    }
                }
            }
        });
    }
}
