package com.garsaza.watermark;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.TextView;

import com.garsaza.watermark.manager.TokenManager;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.manager.UserViewModeManager;
import com.garsaza.watermark.manager.VipManager;
import com.garsaza.watermark.utils.SharePreUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** What the account and VIP tests share: a logged-out start, fresh WeChat codes, the last toast. */
final class Accounts {
    private static final AtomicInteger CODES = new AtomicInteger();

    private Accounts() {
    }

    /**
     * Singletons outlive a test in the shared sandbox: screens of earlier tests stay subscribed to the bus and
     * the user stays logged in. Each test starts logged out, with no earlier screen listening.
     */
    static void reset() {
        clearStatic(EventBus.class, "defaultInstance");
        // SharePreUtils keeps the store of the first test's application: this test's own preferences are read.
        clearStatic(SharePreUtils.class, "kv");
        AppHost.server();
        UserViewModeManager.getInstance().getLiveData();
        UserManager.getInstance().logout();
        TokenManager.getInstance().setToken(null);
        VipManager.getInstance().setGoodsBeans(null);
        VipManager.getInstance().setCouponBeans(null);
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A WeChat authorisation code no other test uses: the server stand-in keys the account by it. */
    static String code() {
        return "wx-code-" + System.nanoTime() + "-" + CODES.incrementAndGet();
    }

    static String lastToast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The device has WeChat, but not signed with WeChat's own certificate, which the WeChat SDK checks. */
    static void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[0];
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** Runs the main thread for a while of real time, so that answers on their way arrive. */
    static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        AppHost.waitFor(() -> System.currentTimeMillis() > end, millis + 5_000);
    }
}
