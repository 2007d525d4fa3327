/*
 * Drives the app in Robolectric from the launcher through WeChat login, logout from two screens
 * and account deletion, with the server running locally on loopback. Every test starts from the
 * main screen that AppHost.agreeAndOpenMain opens. WeChat's own part is played by handing a
 * response to WXEntryActivity through AppHost, since the tests cannot reach WeChat itself. Login
 * state is read in three places that must agree: UserManager.checkLogin, TokenManager's token and
 * the "user" entry in SharePreUtils, which logout and deletion leave empty. A code from
 * Accounts.code is new to the server, so logging in again with the same code shows whether the
 * account survived.
 */
package com.garsaza.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garsaza.watermark.event.login.RefreshUserEvent;
import com.garsaza.watermark.login.LoginActivity;
import com.garsaza.watermark.manager.TokenManager;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.mine.AboutUsActivity;
import com.garsaza.watermark.mine.SignOutActivity;
import com.garsaza.watermark.mine.UserInfoActivity;
import com.garsaza.watermark.utils.SharePreUtils;
import com.garsaza.watermark.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WeChat login, logout and account deletion, from the start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /** WechatPresenter's answer when the SDK finds no WeChat app signed as WeChat. */
    private static final String NO_WECHAT = "您还未安装微信客户端";

    /**
     * Runs before every test, because VipManager's cached goods and coupons would otherwise carry
     * over from an earlier test in the same JVM; the first call also starts the server and
     * repoints UrlConstants.
     */
    @Before
    public void loggedOut() {
        Accounts.reset();
    }

    /**
     * Mine's nickname opens LoginActivity, and the tap with the agreement ticked reaches the SDK.
     * The answer played back must then finish the login screen, save the session and put the
     * user's name and ID on Mine.
     */
    @Test
    public void wechatLoginFromTheMineTab() {
        MainActivity main = AppHost.agreeAndOpenMain();
        AppHost.click(main, R.id.mine_tab);
        AppHost.click(main, R.id.nick_name_tv);
        LoginActivity login = AppHost.next(main, LoginActivity.class);
        assertNotNull(login);

        // The WeChat package is installed only after the login screen is open, and its empty
        // signature list is what makes the SDK refuse the request.
        Accounts.installWeChat();
        AppHost.click(login, R.id.agree_iv);
        AppHost.click(login, R.id.login_layout);
        // The tap reached WechatPresenter.startWxLogin, whose SDK (checkSignature on) compares WeChat's signing
        // certificate with WeChat's own and refuses: no SendAuth goes out. From here the test plays WeChat's answer.
        assertEquals(NO_WECHAT, Accounts.lastToast());

        // A fresh code, so the server creates a new account. logInWithWeChat returns once
        // UserManager reports a login, and settle then runs what the login posted, such as
        // finishing LoginActivity and refreshing Mine's labels.
        String code = Accounts.code();
        AppHost.logInWithWeChat(code);
        AppHost.settle();
        assertTrue(login.isFinishing());
        // The saved user JSON must contain the token TokenManager holds, which shows the session
        // was written out and not only held in memory; the JSON is the failure message, so a
        // failed run prints what was saved.
        String userJson = SharePreUtils.getString("user", "");
        assertTrue(userJson, userJson.contains(TokenManager.getInstance().getToken()));
        TextView name = main.findViewById(R.id.nick_name_tv);
        assertEquals(UserManager.getInstance().getUser().getNickName(), name.getText().toString());
        // The ID label is "ID:" directly followed by the numeric user ID, with no space.
        assertEquals("ID:" + UserManager.getInstance().getUser().getUserId(),
                ((TextView) main.findViewById(R.id.id_tv)).getText().toString());
    }

    @Test
    public void anOpeningWithoutWeChatsAnswerClosesTheEntryScreen() {
        AppHost.agreeAndOpenMain();
        // Built directly from an empty Intent, unlike answerFromWeChat, so the entry screen gets
        // no response bundle and no token extra.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        AppHost.settle();
        assertTrue(entry.isFinishing());
        assertEquals("授权失败,请稍后重试", Accounts.lastToast());
    }

    /**
     * Without the tick, the login tap only shows the check bubble. Two clicks on agree_iv leave it
     * unticked again, so the second login tap must also send nothing and keep LoginActivity open.
     */
    @Test
    public void loginNeedsTheAgreementTick() {
        MainActivity main = AppHost.agreeAndOpenMain();
        // WeChat is installed first, so a request that did reach the SDK would show NO_WECHAT; the
        // toast not being NO_WECHAT then proves that no request went out.
        Accounts.installWeChat();
        AppHost.click(main, R.id.mine_tab);
        AppHost.click(main, R.id.nick_name_tv);
        LoginActivity login = AppHost.next(main, LoginActivity.class);
        AppHost.click(login, R.id.login_layout);
        // No request reaches the WeChat SDK (which would answer with its toast); the hint shows instead.
        assertNotEquals(NO_WECHAT, Accounts.lastToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.check_bubble).getVisibility());
        AppHost.click(login, R.id.agree_iv);
        AppHost.click(login, R.id.agree_iv);
        AppHost.click(login, R.id.login_layout);
        assertNotEquals(NO_WECHAT, Accounts.lastToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void declinedOrCancelledWeChatAnswerStaysLoggedOut() {
        AppHost.agreeAndOpenMain();
        // Both refusal codes are played in turn, each with a fresh code, and after each one
        // nothing may be logged in or saved.
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL}) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = errCode;
            resp.code = Accounts.code();
            WXEntryActivity entry = AppHost.answerFromWeChat(resp, WXEntryActivity.class);
            // Waits up to 5 s of real time for the entry screen to finish, so it has finished
            // handling the answer before the state is checked.
            AppHost.waitFor(entry::isFinishing, 5_000);
            AppHost.settle();
            assertFalse(UserManager.getInstance().checkLogin());
            assertEquals("", SharePreUtils.getString("user", ""));
        }
    }

    @Test
    public void logoutFromUserInfo() {
        // Logs in, opens the user info screen, then quits and confirms. The screen must finish
        // within 10 s, leave no session behind and give Mine back its log-in label.
        MainActivity main = AppHost.agreeAndOpenMain();
        String code = Accounts.code();
        UserInfoActivity info = userInfo(main, code);
        long id = UserManager.getInstance().getUser().getUserId();
        AppHost.click(info, R.id.quit_layout);
        AppHost.click(info, R.id.confirm);
        AppHost.waitFor(info::isFinishing, 10_000);
        assertFalse(UserManager.getInstance().checkLogin());
        assertEquals("", SharePreUtils.getString("user", ""));
        assertEquals(main.getString(R.string.fragment_log_in),
                ((TextView) main.findViewById(R.id.nick_name_tv)).getText().toString());
        // The account stays on the server: the same WeChat account logs in to the same ID.
        AppHost.logInWithWeChat(code);
        assertEquals(id, UserManager.getInstance().getUser().getUserId());
    }

    @Test
    public void refreshAnsweredAfterAboutUsLogoutDoesNotLogBackIn() {
        MainActivity main = AppHost.agreeAndOpenMain();
        // The refresh and logout are driven by hand here, so the later real-time waits give any
        // late answer the chance to log the user back in.
        AppHost.logInWithWeChat(Accounts.code());
        AppHost.click(main, R.id.mine_tab);
        AppHost.click(main, R.id.about_us_layout);
        AboutUsActivity about = AppHost.next(main, AboutUsActivity.class);
        AppHost.click(about, R.id.quit_layout);
        View confirm = about.findViewById(R.id.confirm);
        // A refresh is on its way (the server still holds the session: this logout is local) when the user confirms.
        EventBus.getDefault().post(new RefreshUserEvent());
        confirm.performClick();
        assertFalse(UserManager.getInstance().checkLogin());
        Accounts.runFor(2_000);
        assertFalse(UserManager.getInstance().checkLogin());
        assertEquals("", SharePreUtils.getString("user", ""));
        // onResume is called again on the main screen, and the user must still be logged out one
        // second later.
        main.onResume();
        Accounts.runFor(1_000);
        assertFalse(UserManager.getInstance().checkLogin());
    }

    @Test
    public void deleteAccount() {
        MainActivity main = AppHost.agreeAndOpenMain();
        String code = Accounts.code();
        UserInfoActivity info = userInfo(main, code);
        long id = UserManager.getInstance().getUser().getUserId();
        AppHost.click(info, R.id.sign_out_layout);
        SignOutActivity signOut = AppHost.next(info, SignOutActivity.class);
        // Without the notice ticked, confirm does nothing.
        AppHost.click(signOut, R.id.logout_confirm);
        // A null confirm view means the first tap put no confirmation on the screen.
        assertNull(signOut.findViewById(R.id.confirm));
        AppHost.click(signOut, R.id.tips_select_layout);
        AppHost.click(signOut, R.id.logout_confirm);
        AppHost.click(signOut, R.id.confirm);
        // Deletion clears the session in the background, so the test polls for up to 10 s and then
        // expects an empty token.
        AppHost.waitFor(() -> !UserManager.getInstance().checkLogin(), 10_000);
        assertEquals("", TokenManager.getInstance().getToken());
        AppHost.settle();
        // On success the same screen swaps its title to the success text, and its confirm now
        // closes the activity.
        TextView title = signOut.findViewById(R.id.title);
        assertEquals(signOut.getString(R.string.text_sign_out_success), title.getText().toString());
        AppHost.click(signOut, R.id.confirm);
        assertTrue(signOut.isFinishing());
        // The account is gone: the same WeChat account now registers anew.
        AppHost.logInWithWeChat(code);
        assertNotEquals(id, UserManager.getInstance().getUser().getUserId());
    }

    /** Logged in with the WeChat code (the login's own requests answered): the user's info screen, from Mine. */
    private static UserInfoActivity userInfo(MainActivity main, String code) {
        AppHost.logInWithWeChat(code);
        // Used before any logout in these tests, so the login's follow-up requests have already
        // been answered and none can land after the logout.
        Accounts.loginRequestsAnswered();
        AppHost.click(main, R.id.mine_tab);
        AppHost.click(main, R.id.nick_name_tv);
        return AppHost.next(main, UserInfoActivity.class);
    }
}
