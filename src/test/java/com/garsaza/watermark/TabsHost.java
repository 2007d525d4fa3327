package com.garsaza.watermark;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garsaza.watermark.base.WebActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** What the Home, Tools and Mine tests share: the main screen's controller, the pages they open, the last toast. */
final class TabsHost {
    private static final AtomicInteger CODES = new AtomicInteger();

    private TabsHost() {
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

    /**
     * What finished is stopped, as the system stops it (the host only finishes them): the login and WeChat
     * screens, so that the app counts as in the background once the test stops its own screens.
     */
    static void stopFinished() {
        List<Activity> list = ReflectionHelpers.getField(BaseApplication.instance.getActivityStackManager(), "activityList");
        for (Activity activity : new ArrayList<>(list)) {
            if (activity.isFinishing()) {
                InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
            }
        }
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
