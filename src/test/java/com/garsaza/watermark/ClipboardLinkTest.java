package com.garsaza.watermark;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.garsaza.watermark.login.LoginActivity;
import com.garsaza.watermark.tools.extract.LinkExtractActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** A link on the clipboard when the app comes to the front is offered for extraction. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardLinkTest {

    @Test
    public void linkCopiedBeforeTheStartOpensTheExtractScreenAfterLogin() {
        copy("分享给你 https://v.example.com/s/first 复制打开");
        ActivityController<MainActivity> controller = TabsHost.startMain();
        MainActivity main = controller.get();
        assertEquals("https://v.example.com/s/first", ((TextView) main.findViewById(R.id.content_tv1)).getText().toString());
        AppHost.click(main, R.id.confirm_tv);
        // Logged out: the login screen first, then the extract screen once the main screen is back.
        assertNotNull(AppHost.next(main, LoginActivity.class));
        controller.pause();
        AppHost.logInWithWeChat(TabsHost.code());
        controller.resume();
        AppHost.settle();
        HomeTabTest.assertExtractScreen(main, "https://v.example.com/s/first");
    }

    @Test
    public void linkCopiedWhileAwayFillsTheOpenExtractScreen() {
        ActivityController<MainActivity> main = TabsHost.startMain();
        AppHost.logInWithWeChat(TabsHost.code());
        TabsHost.stopFinished();
        ((EditText) main.get().findViewById(R.id.input_et)).setText("https://v.example.com/s/one");
        AppHost.click(main.get(), R.id.extract_tv);
        main.pause();
        ActivityController<LinkExtractActivity> extract = Robolectric.buildActivity(LinkExtractActivity.class,
                Shadows.shadowOf(main.get()).getNextStartedActivity()).setup();
        main.stop();
        AppHost.settle();

        // The app goes to the background, a link is copied elsewhere, and the extract screen comes back.
        extract.pause().stop();
        copy("https://v.example.com/s/two");
        extract.restart().resume();
        AppHost.settle();
        Activity screen = extract.get();
        assertEquals("https://v.example.com/s/two", ((TextView) screen.findViewById(R.id.content_tv1)).getText().toString());
        AppHost.click(screen, R.id.confirm_tv);
        assertEquals("https://v.example.com/s/two", ((EditText) screen.findViewById(R.id.input_et)).getText().toString());
        // The first link's extraction (the page can't be had) ends, with its toast, before the test does.
        AppHost.waitFor(() -> ReflectionHelpers.getField(screen, "loadingWithNoProgressDialog") == null
                && ShadowToast.shownToastCount() > 0, 30_000);
    }

    private static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) BaseApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("share", text));
    }
}
