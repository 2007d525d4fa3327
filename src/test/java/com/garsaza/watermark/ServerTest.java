package com.garsaza.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garsaza.watermark.base.kt.net.DataResult;
import com.garsaza.watermark.event.login.RefreshUserEvent;
import com.garsaza.watermark.http.httpBean.AvailableCouponBean;
import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.http.httpBean.GoodsBean;
import com.garsaza.watermark.http.httpBean.RemoveResponse;
import com.garsaza.watermark.http.httpBean.WXChannelListResponse;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.manager.VipManager;
import com.garsaza.watermark.manager.WMDownloadManager;
import com.garsaza.watermark.model.UserModel;
import com.garsaza.watermark.tools.extract.LimitThrowable;
import com.garsaza.watermark.tools.extract.TimeoutThrowable;
import com.garsaza.watermark.tools.extract.repository.LinkExtractRepository;
import com.garsaza.watermark.utils.SharePreUtils;
import com.garsaza.watermark.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/**
 * The app against its server stand-in: the config at start, one round trip of each api interface through the
 * app's own models and managers, the link extraction's 424 and 410 answers, and its 501 and 502 answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    @Test
    public void startFetchesTheConfigCachesItAndSetsTheRedirectHosts() {
        String host = "short-" + UUID.randomUUID() + ".example";
        AppHost.server().needRedirect().add(host);
        try {
            AppHost.agreeAndOpenMain();
            AppHost.waitFor(() -> SharePreUtils.getString("key_app_config", "").contains(host), 10_000);
            assertTrue(WMDownloadManager.getInstance().getNeedRedirectUrlList().contains(host));
        } finally {
            AppHost.server().needRedirect().remove(host);
        }
    }

    /** AppApi is above; UserApi logs in here and in the 501 and 502 cases; VipApi and CouponApi load what the main screen shows. */
    @Test
    public void loginLoadsTheGoodsAndACouponShowsOnTheMainScreen() {
        MainActivity main = AppHost.agreeAndOpenMain();
        AppHost.logInWithWeChat(code());
        List<GoodsBean> goods = VipManager.getInstance().getGoodsBeans();
        AppHost.waitFor(() -> goods.size() == 3, 10_000);
        assertEquals("年会员", goods.get(1).getTitle());
        assertEquals(6800, goods.get(1).getSale_price());

        main.getCouponByEvent("new_user");
        AppHost.waitFor(() -> main.findViewById(R.id.flash_sale_layout).getVisibility() == View.VISIBLE, 10_000);
        AvailableCouponBean coupon = VipManager.getInstance().getCouponBeans().get(0);
        assertEquals("new_user", coupon.getEvent());
        assertEquals("5", ((TextView) main.findViewById(R.id.price_tv)).getText().toString());
    }

    /** RemoveApi through the list manager: the server's JSON array answer. */
    @Test
    public void channelListArrivesThroughTheListManager() {
        AppHost.agreeAndOpenMain();
        AppHost.logInWithWeChat(code());
        long userId = UserManager.getInstance().getUser().getUserId();
        AppHost.server().addChannelVideo(userId, "频道视频", AppHost.server().baseUrl() + "c.jpg",
                AppHost.server().baseUrl() + "c.mp4");
        List<WXChannelListResponse> list = this.<BaseResponse<List<WXChannelListResponse>>>first(
                LinkExtractRepository.getInstance().getChannelList()).getOrNull().getData();
        assertEquals(1, list.size());
        assertEquals("频道视频", list.get(0).title);
    }

    /** RemoveApi through the extraction manager: links, then 424 while the server still works, 410 past the limit. */
    @Test
    public void extractionReadsLinksThenTimeoutThenLimit() throws Exception {
        AppHost.agreeAndOpenMain();
        AppHost.logInWithWeChat(code());
        Files.write(AppHost.files().resolve("shared.mp4"), new byte[64]);
        String link = AppHost.server().baseUrl() + "shared.mp4";
        LinkExtractRepository repository = LinkExtractRepository.getInstance();

        RemoveResponse links = this.<BaseResponse<RemoveResponse>>first(repository.removeWM(link)).getOrNull().getData();
        assertEquals(link, links.getVideos().get(0).getVideo());

        AppHost.server().setFetchWait(0);
        try {
            DataResult<?> working = first(repository.removeWM(link + "?slow=" + UUID.randomUUID()));
            assertTrue(working.exceptionOrNull() instanceof TimeoutThrowable);
        } finally {
            AppHost.server().setFetchWait(5000);
        }

        first(repository.removeWM(link));
        first(repository.removeWM(link));
        Throwable limit = first(repository.removeWM(link)).exceptionOrNull();
        assertTrue(limit instanceof LimitThrowable);
        assertEquals("免费次数已用完", limit.getMessage());
    }

    /** A logged-out token answers 501 to RefreshUserEvent's api/user/query: a toast, and the app logs out. */
    @Test
    public void endedSessionAnswers501AndTheAppLogsOut() {
        AppHost.agreeAndOpenMain();
        AppHost.logInWithWeChat(code());
        Accounts.loginRequestsAnswered();
        // The server ends the session (a logout whose local part never ran); the app still holds the token.
        boolean[] ended = {false};
        new UserModel().logout(response -> ended[0] = true, error -> ended[0] = true);
        AppHost.waitFor(() -> ended[0], 10_000);
        assertTrue(UserManager.getInstance().checkLogin());

        EventBus.getDefault().post(new RefreshUserEvent());
        AppHost.waitFor(() -> !UserManager.getInstance().checkLogin(), 10_000);
        AppHost.settle();
        assertEquals("登录失效，请重新登录", ((TextView) ToastUtil.getToast().getView()).getText().toString());
    }

    /** A newer login of the same WeChat account elsewhere answers 502 on resume: the offline dialog, then logout. */
    @Test
    public void newerLoginElsewhereAnswers502WithTheOfflineDialog() {
        ActivityController<MainActivity> controller = openMain();
        MainActivity main = controller.get();
        String code = code();
        AppHost.logInWithWeChat(code);
        String[] otherToken = {null};
        // Another device logs in to the same WeChat account: the server replaces the app's token.
        new UserModel().wechatRegister("", code, "", "",
                response -> otherToken[0] = response.getData().getJwt().access_token, error -> otherToken[0] = "");
        AppHost.waitFor(() -> otherToken[0] != null, 10_000);

        destroyFinished();
        controller.pause().resume();
        AppHost.waitFor(() -> main.findViewById(R.id.confirm) != null, 10_000);
        TextView message = main.findViewById(R.id.message);
        assertEquals("已在其他设备登录", message.getText().toString());
        assertTrue(UserManager.getInstance().checkLogin());
        AppHost.click(main, R.id.confirm);
        assertFalse(UserManager.getInstance().checkLogin());
    }

    /** The launcher's start, with the main screen's controller kept to drive its lifecycle. */
    private static ActivityController<MainActivity> openMain() {
        LaunchActivity launch = AppHost.launch();
        launch.findViewById(R.id.confirm_tv).performClick();
        AppHost.settle();
        Intent intent = Shadows.shadowOf(launch).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppHost.settle();
        return controller;
    }

    /**
     * Android destroys an activity once it has finished (the launch screen, the WeChat entry screen); the host doesn't,
     * and the app shows its dialogs on the newest activity alive.
     */
    private static void destroyFinished() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Stage stage : new Stage[]{Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED}) {
            for (Activity activity : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))) {
                if (activity.isFinishing()) {
                    if (stage == Stage.RESUMED) {
                        instrumentation.callActivityOnPause(activity);
                    }
                    if (stage != Stage.STOPPED && stage != Stage.CREATED) {
                        instrumentation.callActivityOnStop(activity);
                    }
                    instrumentation.callActivityOnDestroy(activity);
                }
            }
        }
    }

    private static String code() {
        return "code-" + UUID.randomUUID();
    }

    /** Collects the first result of one of the repository's flows (it runs its request on the IO dispatcher). */
    @SuppressWarnings("unchecked")
    private <T> DataResult<T> first(Flow<? extends DataResult<T>> flow) {
        try {
            return (DataResult<T>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> FlowKt.first(flow, (kotlin.coroutines.Continuation<Object>) continuation));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
