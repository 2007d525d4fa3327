/*
 * Keeps the signed-in User in memory and mirrors it as JSON in shared preferences under the key
 * "user". The constructor and autoRefresh load that JSON and discard any user without an access
 * token. checkLogin counts as logged in only when both the user and the TokenManager token are
 * present, and copies the user's token into TokenManager when TokenManager has none. login and
 * refresh persist the new user, and login also pushes it to UserViewModeManager. logout and
 * signOut clear storage and memory, post a LogoutEvent and push null to the same LiveData.
 */
package com.garsaza.watermark.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.garsaza.watermark.bean.User;
import com.garsaza.watermark.event.login.LogoutEvent;
import com.garsaza.watermark.login.LoginActivity;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.GsonUtils;
import com.garsaza.watermark.utils.SharePreUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户信息管理类
 */

public class UserManager {
    /**
     * The holder class is loaded, and the single instance built, on the first getInstance call.
     */
    private static class Holder {
        public static UserManager manager = new UserManager();
    }

    private static final String USER = "user";
    private User user;

    public static UserManager getInstance() {
        return Holder.manager;
    }

    /**
     * Runs the same load as autoRefresh; an empty stored string leaves user null.
     */
    private UserManager() {
        String srtUser = SharePreUtils.getString(USER, "");
        if (!TextUtils.isEmpty(srtUser)) {
            user = GsonUtils.fromJson(srtUser, User.class);
            // A parsed user without an access token counts as logged out.
            if (user != null && TextUtils.isEmpty(user.getAccess_token())) {
                user = null;
            }
        }
    }

    /**
     * 从本地缓存重新读取用户信息
     */
    public void autoRefresh() {
        String srtUser = SharePreUtils.getString(USER, "");
        // When nothing is stored, the user already in memory is kept rather than cleared.
        if (!TextUtils.isEmpty(srtUser)) {
            user = GsonUtils.fromJson(srtUser, User.class);
            if (user != null && TextUtils.isEmpty(user.getAccess_token())) {
                user = null;
            }
        }
    }

    public boolean checkLogin() {
        // Restores the saved token into TokenManager, for example after TokenManager lost it,
        // before judging login.
        if (user != null && TextUtils.isEmpty(TokenManager.getInstance().getToken())) {
            TokenManager.getInstance().setToken(user.getAccess_token());
        }
        return user != null && !TextUtils.isEmpty(TokenManager.getInstance().getToken());
    }

    /**
     * 是否登录
     *
     * @param activity     当前Activity
     * @param gotoActivity 是否需要跳转到登录界面
     * @return boolean true已登录
     */
    public boolean checkLogin(Activity activity, boolean gotoActivity) {
        // Only jumps to the login screen when asked to and not logged in; the second checkLogin
        // call repeats the token sync for the returned value.
        if (gotoActivity && !checkLogin()) {
            Log.i("UserManager","no login");
            activity.startActivity(new Intent(activity, LoginActivity.class));
            AnimUtil.startActivity(activity);
        }
        return checkLogin();
    }

    public String getId() {
        // Without a user, this reads the id of a fresh User from getUser.
        return String.valueOf(getUser().getUserId());
    }

    /**
     * Never returns null, but the fallback is a new object on each call, so changes made to it are
     * not kept.
     */
    public User getUser() {
        if (user == null) {
            return new User();
        }
        return user;
    }

    public boolean isOpenSafeRegion() {
        if (checkLogin()) {
            // The flag is stored per user, e.g. user id 42 reads "42_safe_region"; it defaults to
            // false.
            return SharePreUtils.getBoolean(UserManager.getInstance().getId() + "_safe_region", false);
        } else {
            return false;
        }
    }

    /**
     * 获取是否是Vip 用户
     *
     * @return Vip 用户
     */
    public boolean isVip() {
        return getUser().isVip();
    }

    /**
     * 登录
     *
     * @param u 用户
     */
    public void login(User u) {
        // refresh must run first so the field is set before it is pushed to the LiveData.
        refresh(u);
        UserViewModeManager.getInstance().setUser(user);
    }

    /**
     * 登出
     */
    public void logout() {
        // Performs the same steps as signOut.
        SharePreUtils.remove(USER);
        user = null;
        EventBus.getDefault().post(new LogoutEvent());
        UserViewModeManager.getInstance().setUser(user);
    }

    /**
     * 刷新用户信息并保存到本地
     *
     * @param u 用户
     */
    public void refresh(User u) {
        user = u;
        SharePreUtils.saveString(USER, GsonUtils.toJsonString(u));
    }

    // 是否展示安全区域
    public void setOpenSafeRegion(boolean openSafeRegion) {
        if (checkLogin()) {
            // Does nothing when not logged in, so the flag is never stored under a fallback id.
            SharePreUtils.saveBoolean(UserManager.getInstance().getId() + "_safe_region", openSafeRegion);
        }
    }

    public void signOut() {
        SharePreUtils.remove(USER);
        user = null;
        EventBus.getDefault().post(new LogoutEvent());
        UserViewModeManager.getInstance().setUser(user);
    }

    public interface LoginOutListener {
        public void onFinish();
    }
}
