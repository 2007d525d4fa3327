package com.garsaza.watermark;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garsaza.watermark.base.WebActivity;
import com.garsaza.watermark.manager.ActivityStackManager;
import com.garsaza.watermark.manager.TokenManager;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.manager.UserViewModeManager;
import com.garsaza.watermark.utils.SharePreUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** What the Home, Tools and Mine tests share: a fresh process, the main screen's controller, the pages they open. */
final class TabsHost {
    private static final AtomicInteger CODES = new AtomicInteger();

    private TabsHost() {
    }

    /**
     * The sandbox outlives a test, a process would not: the store, the bus, the activity stack and the user of
     * earlier tests are dropped, so the app starts as on a first launch, logged out.
     */
    static void freshProcess() {
        AppHost.server();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(SharePreUtils.class, "kv", null);
        ReflectionHelpers.setStaticField(ActivityStackManager.class, "manager", null);
        ReflectionHelpers.setField(BaseApplication.instance, "activityStackManager",
                ActivityStackManager.getInstance(BaseApplication.instance));
        UserViewModeManager.getInstance().getLiveData();
        UserManager.getInstance().logout();
        TokenManager.getInstance().setToken(null);
    }

    /** A WeChat code that no other test uses. */
    static String code() {
        return "tabs-" + System.nanoTime() + "-" + CODES.incrementAndGet();
    }

    /**
     * A first launch as the launcher starts it: agree, the launch screen finishes (and stops, as the system would
     * stop it), and the main screen it opened is shown; the test drives the main screen's lifecycle.
     */
    static ActivityController<MainActivity> startMain() {
        AppHost.server();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.garsaza.watermark", LaunchActivity.class.getName());
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
        AppHost.settle();
        AppHost.click(launch.get(), R.id.confirm_tv);
        Intent intent = Shadows.shadowOf(launch.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        launch.pause();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        launch.stop().destroy();
        AppHost.settle();
        return main;
    }

    /** Asserts that `from` opened WebActivity on url with title, and answers it. */
    static WebActivity assertWebPage(Activity from, String title, String url) {
        WebActivity web = AppHost.next(from, WebActivity.class);
        assertNotNull("no page opened", web);
        assertEquals(url, Shadows.shadowOf(find(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        assertNotNull("title " + title, findText(web.getWindow().getDecorView(), title));
        return web;
    }

    /** The text of the last toast, or null. */
    static String lastToast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
