package com.garsaza.watermark;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsaza.watermark.manager.UUIDManager;
import com.garsaza.watermark.utils.SharePreUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;


/**
 * Starts the app under Robolectric, the host, as the launcher does: the manifest's launcher activity with
 * ACTION_MAIN / CATEGORY_LAUNCHER, then follows the screens it opens and prints each (activity and visible texts).
 * Not a unit test (its name matches no surefire include):
 *   mvn -B -q test-compile exec:exec@start-app
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("server stand-in at " + AppHost.server().baseUrl());
        LaunchActivity launch = AppHost.launch();
        print(launch);
        // The example plays the user's part on a first run: agree to the terms.
        View agree = launch.findViewById(R.id.confirm_tv);
        if (agree != null && agree.isShown()) {
            System.out.println("-- tapping agree");
            agree.performClick();
            AppHost.settle();
        }
        MainActivity main = AppHost.next(launch, MainActivity.class);
        if (main != null) {
            print(main);
        }
        // The start-up requests go to the stand-in; one that fails doesn't stop the start.
        try {
            AppHost.waitFor(() -> !UUIDManager.getInstance().getUuid().isEmpty()
                    && !SharePreUtils.getString("key_app_config", "").isEmpty(), 10_000);
        } catch (AssertionError notAnswered) {
            // printed below
        }
        String device = UUIDManager.getInstance().getUuid();
        String config = SharePreUtils.getString("key_app_config", "");
        System.out.println("api/device/register: " + (device.isEmpty() ? "no answer" : "device id " + device + " saved"));
        System.out.println("api/config/get_tag: " + (config.isEmpty() ? "no answer" : "config " + config + " cached"));
        if (main == null || com.garsaza.watermark.manager.UserManager.getInstance().checkLogin()) {
            return;
        }
        // The user logs in from the Mine tab: tick the agreement, tap WeChat login.
        System.out.println("-- Mine tab, log in with WeChat");
        AppHost.click(main, R.id.mine_tab);
        AppHost.click(main, R.id.nick_name_tv);
        Activity login = AppHost.next(main, com.garsaza.watermark.login.LoginActivity.class);
        AppHost.click(login, R.id.agree_iv);
        AppHost.click(login, R.id.login_layout);
        // The WeChat app is a host program: the example plays its part and no more, answering the app's
        // wxapi.WXEntryActivity with an authorisation code; from there the app's own chain logs in.
        System.out.println("-- WeChat answers with the code example-code");
        AppHost.logInWithWeChat("example-code");
        AppHost.settle();
        print(main);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        dump(activity.getWindow().getDecorView(), "  ");
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + (v instanceof TextView ? "" : ""));
            }
        }
    }

    /** A plain JVM entry point: runs the class above through JUnit, which starts Robolectric's sandbox. */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println("StartApp: " + (result.getRunCount() - result.getFailureCount()) + " passed, "
                + result.getFailureCount() + " failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
