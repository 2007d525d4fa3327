/*
 * Checks that each place showing the user agreement, the privacy policy or the children's privacy
 * policy opens WebActivity with the expected title and UrlConstants address. The launch dialog's
 * links are ClickableSpans inside one TextView, so tap finds the span covering a given phrase and
 * calls it; the login, About and VIP screens use plain views clicked through AppHost.
 * TabsHost.assertWebPage checks each opened page against the screen that started it.
 */
package com.garsaza.watermark;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.garsaza.watermark.constants.UrlConstants;
import com.garsaza.watermark.login.LoginActivity;
import com.garsaza.watermark.mine.AboutUsActivity;
import com.garsaza.watermark.vip.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The agreement, privacy and children's-privacy links open their page in WebActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebLinksTest {

    @Test
    public void firstLaunchAgreementLinksOpenTheirPages() {
        LaunchActivity launch = AppHost.launch();
        TextView message = launch.findViewById(R.id.message);
        // The phrases are found with indexOf in the message, so they must match the displayed text
        // exactly, brackets included.
        tap(message, "《轻轻去水印用户协议》");
        TabsHost.assertWebPage(launch, "用户协议", UrlConstants.USER_PROTOCOL);
        tap(message, "《轻轻去水印隐私政策》");
        TabsHost.assertWebPage(launch, "隐私政策", UrlConstants.PRIVACY_POLICY);
        tap(message, "《儿童隐私政策》");
        TabsHost.assertWebPage(launch, "儿童隐私政策", UrlConstants.CHILDREN_PRIVACY_POLICY);
    }

    @Test
    public void loginAndAboutScreensOpenThePolicies() {
        MainActivity main = TabsHost.startMain().get();
        // With no one logged in, tapping vip_tv leads to LoginActivity rather than the VIP page.
        AppHost.click(main, R.id.vip_tv);
        LoginActivity login = AppHost.next(main, LoginActivity.class);
        AppHost.click(login, R.id.to_user_agreement);
        TabsHost.assertWebPage(login, "用户协议", UrlConstants.USER_PROTOCOL);
        AppHost.click(login, R.id.to_privacy_agreement);
        TabsHost.assertWebPage(login, "隐私政策", UrlConstants.PRIVACY_POLICY);

        AppHost.click(main, R.id.mine_tab);
        AppHost.click(main, R.id.about_us_layout);
        AboutUsActivity about = AppHost.next(main, AboutUsActivity.class);
        AppHost.click(about, R.id.privacy_policy_layout);
        // The About screen's titles come from string resources, so the expected titles are read
        // with getString.
        TabsHost.assertWebPage(about, main.getString(R.string.activity_privacy_policy), UrlConstants.PRIVACY_POLICY);
        AppHost.click(about, R.id.user_agreement_layout);
        TabsHost.assertWebPage(about, main.getString(R.string.activity_user_agreement), UrlConstants.USER_PROTOCOL);
    }

    @Test
    public void vipPageAndItsAgreementDialogOpenTheServiceAgreement() {
        MainActivity main = TabsHost.startMain().get();
        // Logging in first makes vip_tv open the VIP page instead of the login screen.
        AppHost.logInWithWeChat(TabsHost.code());
        AppHost.click(main, R.id.vip_tv);
        VipActivity vip = AppHost.next(main, VipActivity.class);
        AppHost.click(vip, R.id.member_agreement_tv);
        TabsHost.assertWebPage(vip, "用户协议", UrlConstants.USER_PROTOCOL);
        // Paying before ticking the agreement asks for it in VipServiceAgreementDialog, which links to it too.
        AppHost.click(vip, R.id.pay_tv);
        AppHost.click(vip, R.id.service_agreement_tv);
        TabsHost.assertWebPage(vip, "用户协议", UrlConstants.USER_PROTOCOL);
    }

    /**
     * A tap on `part` of the text: the link that covers it is clicked (the host's text layout has no real
     * glyph positions to aim a touch at).
     */
    private static void tap(TextView view, String part) {
        int start = view.getText().toString().indexOf(part);
        Spanned text = (Spanned) view.getText();
        // Spans are looked up at start + 1 so a link ending exactly where the phrase begins is not
        // picked up; if the phrase is absent, start is −1 and the span-start check below fails.
        ClickableSpan[] links = text.getSpans(start + 1, start + 1, ClickableSpan.class);
        // Exactly one link must cover the phrase and run from its first to its last character, so
        // a link covering more or less text fails, with the phrase as the message.
        assertEquals(part, 1, links.length);
        assertEquals(part, start, text.getSpanStart(links[0]));
        assertEquals(part, start + part.length(), text.getSpanEnd(links[0]));
        links[0].onClick(view);
        AppHost.settle();
    }
}
