package com.garsaza.watermark;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.TextView;

import com.garsaza.watermark.manager.VipManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** What the account and VIP tests share: a logged-out start, fresh WeChat codes, the last toast. */
final class Accounts {
    private static final AtomicInteger CODES = new AtomicInteger();

    private Accounts() {
    }

    /** A new process (TestBaseApplication) starts logged out; VipManager's cache of goods and coupons is a process's too. */
    static void reset() {
        AppHost.server();
        VipManager.getInstance().setGoodsBeans(null);
        VipManager.getInstance().setCouponBeans(null);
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

    /**
     * Lets the requests that follow a login (the coupon banner's goods, then coupons; Mine's count) have their answers,
     * so that none answered after a later logout on the server ends a later session.
     */
    static void loginRequestsAnswered() {
        AppHost.waitFor(() -> VipManager.getInstance().getCouponBeans() != null, 30_000);
        runFor(2_000);
    }

    /** Runs the main thread for a while of real time, so that answers on their way arrive. */
    static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        AppHost.waitFor(() -> System.currentTimeMillis() > end, millis + 5_000);
    }
}
