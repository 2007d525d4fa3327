/*
 * These tests run the main screen under Robolectric, log in through AppHost, and check what each
 * Home control starts: the extract screen with the link taken from the input text, the channel
 * extract screen from the banner, a toast from customer service, and the tutorial web page. They
 * also check that text with no http link is refused with a toast and nothing started. When the
 * user is logged out, they check that login comes first and the extract screen opens once the main
 * screen resumes. assertExtractScreen checks the next started intent and is also used by
 * ClipboardLinkTest.
 */
package com.garsaza.watermark;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.garsaza.watermark.constants.UrlConstants;
import com.garsaza.watermark.login.LoginActivity;
import com.garsaza.watermark.tools.extract.ChannelLinkExtractActivity;
import com.garsaza.watermark.tools.extract.LinkExtractActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The Home tab's extract button, banner, customer service and tutorial. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private static final String SHARED = "看看这个视频 https://v.example.com/s/Ab3?x=1 复制打开";
    /**
     * This is the link expected to be cut out of SHARED. The Chinese text around it is dropped,
     * and the query string "?x=1" is kept.
     */
    private static final String LINK = "https://v.example.com/s/Ab3?x=1";

    @Test
    public void homeControlsOpenTheirScreens() {
        MainActivity main = TabsHost.startMain().get();
        AppHost.logInWithWeChat(TabsHost.code());

        ((EditText) main.findViewById(R.id.input_et)).setText(SHARED);
        AppHost.click(main, R.id.extract_tv);
        assertExtractScreen(main, LINK);

        TabsHost.find(main.findViewById(R.id.ad_banner), ImageView.class).performClick();
        AppHost.settle();
        assertEquals(ChannelLinkExtractActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Customer service: the link comes from the server; WeChat is not installed on the host, so the SDK
        // reports no support and the app says so.
        AppHost.click(main, R.id.video_link);
        AppHost.waitFor(() -> "暂不支持拉起客服".equals(TabsHost.lastToast()), 10_000);

        AppHost.click(main, R.id.home_tips);
        TabsHost.assertWebPage(main, "教程", UrlConstants.TUTORIAL_RUL);
    }

    @Test
    public void extractRefusesTextWithoutAnHttpLink() {
        MainActivity main = TabsHost.startMain().get();
        AppHost.logInWithWeChat(TabsHost.code());
        ((EditText) main.findViewById(R.id.input_et)).setText("复制打开 v.example.com/s/Ab3");
        AppHost.click(main, R.id.extract_tv);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.tips_link_error), TabsHost.lastToast());
    }

    @Test
    public void extractWhileLoggedOutOpensTheExtractScreenAfterLogin() {
        ActivityController<MainActivity> controller = TabsHost.startMain();
        MainActivity main = controller.get();
        ((EditText) main.findViewById(R.id.input_et)).setText(LINK);
        AppHost.click(main, R.id.extract_tv);
        assertNotNull(AppHost.next(main, LoginActivity.class));
        // The main screen is paused while the login completes and then resumed, and resuming is
        // what opens the pending extract screen.
        controller.pause();
        AppHost.logInWithWeChat(TabsHost.code());
        controller.resume();
        AppHost.settle();
        assertExtractScreen(main, LINK);
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each call checks a newly
     * started screen. The link is expected in the "target_link" extra.
     */
    static void assertExtractScreen(MainActivity main, String link) {
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing opened", intent);
        assertEquals(LinkExtractActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(link, intent.getStringExtra("target_link"));
    }
}
