package com.garsaza.watermark;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.garsaza.watermark.constants.UrlConstants;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.db.bean.WorkDBBean;
import com.garsaza.watermark.host.server.WatermarkServer;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.utils.NetworkUtils;
import com.garsaza.watermark.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the start and the tests share: the server stand-in (one per JVM, on loopback, with UrlConstants pointed at
 * it before the app's first request), the launcher start, and waiting for the app's background work.
 */
public final class AppHost {
    private static WatermarkServer server;
    private static Path files;

    private AppHost() {
    }

    /** The server stand-in, started once; UrlConstants point at it. Its folder serves files(). */
    public static synchronized WatermarkServer server() {
        if (server == null) {
            try {
                files = Files.createTempDirectory("watermark-host");
                server = new WatermarkServer(files);
                String base = server.start();
                UrlConstants.WM_API_BASE_URL = base;
                UrlConstants.WEB_URL = base;
                UrlConstants.BASE_URL = base;
                UrlConstants.API_BASE_URL = base;
                UrlConstants.TUTORIAL_RUL = base + "study.html";
                UrlConstants.USER_PROTOCOL = base + "policy/service";
                UrlConstants.PRIVACY_POLICY = base + "policy/privacy";
                UrlConstants.CHILDREN_PRIVACY_POLICY = base + "policy/children_privacy";
                UrlConstants.BANNER_URL = base + "policy/remove_watermark";
                // the app's network probe answers here too
                Files.write(files.resolve("generate_204"), new byte[0]);
                NetworkUtils.GOOGLE_PROBE_URL = base + "generate_204";
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    /** The folder the server stand-in serves at its base URL (pages and media for the link jobs). */
    public static Path files() {
        server();
        return files;
    }

    /** Starts the launcher activity as the launcher does. */
    public static LaunchActivity launch() {
        server();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.garsaza.watermark", LaunchActivity.class.getName());
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        settle();
        return activity;
    }

    /** A first launch: the agreement is accepted, and the main screen it opens is started. */
    public static MainActivity agreeAndOpenMain() {
        LaunchActivity launch = launch();
        launch.findViewById(R.id.confirm_tv).performClick();
        settle();
        return next(launch, MainActivity.class);
    }

    /** Builds and shows the activity that `from` started last (null when it started none). */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Clicks a view of the activity by id and lets the main thread run what it posted. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceName(id));
        }
        view.performClick();
        settle();
    }

    /** The works rows of the files in a folder (a tool's `target_dir`). */
    public static List<WorkDBBean> works(String dir) {
        List<WorkDBBean> rows = DbHelper.getInstance(BaseApplication.instance).searchAll(WorkDBBean.class);
        rows.removeIf(row -> !row.getPath().startsWith(dir));
        return rows;
    }

    /** Opens a tool from the Tools tab: the item of one of its lists (cards or tools) that shows the title. */
    public static <T extends Activity> T tool(MainActivity main, int list, int title, Class<T> type) {
        click(main, R.id.tool_tab);
        card(main.findViewById(list), main.getString(title)).performClick();
        settle();
        return next(main, type);
    }

    /** The item of a list that shows the text, scrolled into view. */
    public static View card(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && shows(holder.itemView, text)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no card " + text);
    }

    /** Whether the view, or a view inside it, is a text view showing the text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plays the WeChat app's part, a host program that can't be had: it answers the app's request by opening the
     * app's WeChat entry activity with the response, as the WeChat SDK's message channel delivers it.
     */
    public static <T extends Activity> T answerFromWeChat(BaseResp resp, Class<T> entry) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.garsaza.watermark";
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        T activity = Robolectric.buildActivity(entry, intent).setup().get();
        settle();
        return activity;
    }

    /** WeChat answers a login request with this authorisation code; waits until the app has logged in. */
    public static void logInWithWeChat(String code) {
        server();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        answerFromWeChat(resp, WXEntryActivity.class);
        waitFor(() -> UserManager.getInstance().checkLogin(), 10_000);
    }

    /** Runs what the main thread has queued, including delayed messages due in the next second. */
    public static void settle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Lets background work (network, files, codecs) finish: runs the main thread until the condition holds. */
    public static void waitFor(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // the device's clock runs meanwhile: frames and delayed messages come due
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
