/*
 * Drives the VIP purchase flow through the real screens: before each test the accounts are reset,
 * the launch agreement accepted, a WeChat log-in made and the Mine tab opened, and the test then
 * works with VipActivity, the main screen's coupon banner or CouponActivity. The pay button's text
 * is the observable result: each expected price is the chosen product's price less the best
 * coupon, for example 18 − 5 = 13 for the month, 68 − 20 = 48 for the year and 128 − 5 = 123 for
 * the perpetual level. Asynchronous work is awaited with AppHost.waitFor and a timeout, and the
 * server's latest order id shows whether a tap created an order.
 */
package com.garsaza.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.garsaza.watermark.http.httpBean.GoodsBean;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.mine.AboutUsActivity;
import com.garsaza.watermark.utils.SharePreUtils;
import com.garsaza.watermark.vip.CouponActivity;
import com.garsaza.watermark.vip.VipActivity;
import com.garsaza.watermark.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The coupon banner, the VIP page, Alipay and WeChat Pay, my coupons; from the start. The server stand-in
 * sells a month (level 1, 18 yuan), a year (level 2, 68 yuan) and a perpetual level (3, 128 yuan); a user receives a
 * new-user coupon (5 yuan off anything) and a year coupon (20 yuan off the year) when the VIP page first asks.
 */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    private MainActivity main;

    @Before
    public void loggedIn() {
        // Reset comes first so that each test's user is new and receives the two coupons the VIP
        // page's first request hands out.
        Accounts.reset();
        main = AppHost.agreeAndOpenMain();
        AppHost.logInWithWeChat(Accounts.code());
        AppHost.click(main, R.id.mine_tab);
    }

    @Test
    public void vipPage() {
        AppHost.click(main, R.id.vip_layout);
        VipActivity vip = AppHost.next(main, VipActivity.class);
        loaded(vip);
        // The new-user coupon the page received pops up.
        assertNotNull(vip.findViewById(R.id.tv_go_buy));
        AppHost.click(vip, R.id.close);
        RecyclerView grade = vip.findViewById(R.id.comparison_rv);
        // The comparison list holds four rows; the pay text shows the first product, the month, at
        // 18 − 5 = 13 with the new-user coupon.
        assertEquals(4, grade.getAdapter().getItemCount());
        assertEquals("券后仅需13.00元", payText(vip));

        // Paying needs the service agreement.
        AppHost.click(vip, R.id.pay_tv);
        assertNotNull(vip.findViewById(R.id.service_agreement_tv));
        // The order id is read before tapping close_iv, so the equality after it shows that
        // dismissing the agreement dialog created no order.
        int orders = AppHost.server().latestOrderId();
        AppHost.click(vip, R.id.close_iv);
        assertEquals(orders, AppHost.server().latestOrderId());

        // Leaving with a coupon asks once.
        vip.onBackPressed();
        AppHost.settle();
        // The leave dialog shows while an unused coupon is held; confirming it finishes the page.
        assertEquals("确定要离开吗？", ((TextView) vip.findViewById(R.id.title)).getText().toString());
        AppHost.click(vip, R.id.confirm);
        assertTrue(vip.isFinishing());
    }

    @Test
    public void bestCouponForTheChosenProduct() {
        VipActivity vip = openVip();
        RecyclerView goods = loaded(vip);
        // Position 1 is the year, 68 − 20 = 48 with the year coupon; position 2, the perpetual
        // level, takes only the 5 yuan coupon, 128 − 5 = 123; back on the month, 18 − 5 = 13.
        choose(goods, 1);
        assertEquals("券后仅需48.00元", payText(vip));
        choose(goods, 2);
        assertEquals("券后仅需123.00元", payText(vip));
        choose(goods, 0);
        assertEquals("券后仅需13.00元", payText(vip));
    }

    @Test
    public void alipayUnpaidShowsPayFail() {
        VipActivity vip = openVip();
        loaded(vip);
        int orders = AppHost.server().latestOrderId();
        AppHost.click(vip, R.id.pay_tv);
        // Agreeing in the service agreement dialog saves the agreement and pays.
        AppHost.click(vip, R.id.sure_tv);
        // agree_key is where the consent is kept; the dialog's sure button writes it before the
        // payment starts.
        assertTrue(SharePreUtils.getBoolean("agree_key", false));
        // cancel_tv belongs to the pay-fail popup, so waiting for it shows the unpaid Alipay
        // answer was reported as a failure, and the order count grew by exactly one.
        AppHost.waitFor(() -> vip.findViewById(R.id.cancel_tv) != null, 10_000);
        assertEquals(orders + 1, AppHost.server().latestOrderId());
        assertFalse(UserManager.getInstance().isVip());
        // Resuming the main screen and letting the accounts run for a second gives the app a
        // chance to refresh the user; it must still not be VIP because the order was never marked
        // paid.
        main.onResume();
        Accounts.runFor(1_000);
        assertFalse(UserManager.getInstance().isVip());
    }

    @Test
    public void alipayPaidMakesTheUserVipAndLowerLevelsCannotBeBought() {
        VipActivity vip = openVip();
        RecyclerView goods = loaded(vip);
        choose(goods, 1);
        // Ticking agree_iv first makes the pay tap go straight to payment instead of the agreement
        // dialog.
        AppHost.click(vip, R.id.agree_iv);
        int orders = AppHost.server().latestOrderId();
        // PayTask is told to answer as paid, so the flow goes on to ask the server about the
        // order.
        PayTask.answerPaidForTest("paid by the test");
        vip.findViewById(R.id.pay_tv).performClick();
        // Alipay's service confirms the order to the server before the app asks for it.
        AppHost.waitFor(() -> AppHost.server().latestOrderId() > orders, 10_000);
        // The new order is marked paid on the server; the app then sees the user as VIP at level
        // 2, the year just bought.
        AppHost.server().markOrderPaid(AppHost.server().latestOrderId());
        AppHost.waitFor(() -> UserManager.getInstance().isVip(), 10_000);
        AppHost.settle();
        assertEquals("购买成功", ((TextView) vip.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(2, UserManager.getInstance().getUser().getVip_level());

        // The goods are reloaded after the purchase: the month and year become invalid, the
        // perpetual level stays buyable, and tapping the invalid month leaves the pay text on the
        // perpetual level at 128 − 5 = 123.
        AppHost.waitFor(() -> ((GoodsBean) goodsOf(goods).get(1)).isInvalid(), 10_000);
        assertTrue(((GoodsBean) goodsOf(goods).get(0)).isInvalid());
        assertFalse(((GoodsBean) goodsOf(goods).get(2)).isInvalid());
        choose(goods, 0);
        assertEquals("券后仅需123.00元", payText(vip));
        // At level 2 the main screen offers no coupon.
        main.onResume();
        AppHost.settle();
        assertEquals(View.GONE, main.findViewById(R.id.flash_sale_layout).getVisibility());
    }

    @Test
    public void wechatPayCancelledShowsPayFail() {
        // WeChat is installed on the device before the page opens, as the WeChat choice below
        // relies on it.
        Accounts.installWeChat();
        VipActivity vip = openVip();
        loaded(vip);
        int orders = AppHost.server().latestOrderId();
        AppHost.click(vip, R.id.weixin_ll);
        AppHost.click(vip, R.id.agree_iv);
        AppHost.click(vip, R.id.pay_tv);
        // the app holds the new order (the answer to createOrder) before WeChat answers
        AppHost.waitFor(() -> (int) ReflectionHelpers.getField(vip, "mOrderId") > orders, 10_000);
        // The SDK refuses to hand the PayReq to a WeChat that is not signed as WeChat: the test answers as WeChat.
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The cancel response is delivered to WXPayEntryActivity, which must finish and pass the
        // failure on so the VIP page shows its pay-fail popup.
        WXPayEntryActivity entry = AppHost.answerFromWeChat(resp, WXPayEntryActivity.class);
        assertTrue(entry.isFinishing());
        AppHost.waitFor(() -> vip.findViewById(R.id.cancel_tv) != null, 10_000);
        assertFalse(UserManager.getInstance().isVip());
    }

    @Test
    public void couponBanner() {
        VipActivity vip = openVip();
        loaded(vip);
        vip.finish();
        View banner = main.findViewById(R.id.flash_sale_layout);
        main.onResume();
        AppHost.settle();
        // Once the VIP page has handed out coupons, the banner on resume shows the 20 yuan year
        // coupon with a countdown whose text starts at 2:23:.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("20", ((TextView) main.findViewById(R.id.price_tv)).getText().toString());
        TextView countdown = main.findViewById(R.id.time_downcount_tv);
        AppHost.waitFor(() -> countdown.getText().toString().startsWith("2:23:"), 5_000);

        // Time passes: the year coupon now ends in 20 s.
        AppHost.server().expireCouponsIn(UserManager.getInstance().getUser().getUserId(), "year_vip", 20);
        // Tapping the banner opens the VIP page with that coupon applied to the year, 68 − 20 =
        // 48.
        AppHost.click(main, R.id.flash_sale_layout);
        VipActivity withCoupon = AppHost.next(main, VipActivity.class);
        loaded(withCoupon);
        assertEquals("券后仅需48.00元", payText(withCoupon));
        withCoupon.finish();

        // When it runs out, the banner asks for coupons again and shows the next one.
        main.onResume();
        AppHost.settle();
        // The countdown must reach 00:00: after the 20 s expiry, and then the banner reloads and
        // shows the 5 yuan coupon; the 40 s wait covers that reload after the expiry.
        AppHost.waitFor(() -> countdown.getText().toString().startsWith("00:00:"), 5_000);
        AppHost.waitFor(() -> "5".contentEquals(((TextView) main.findViewById(R.id.price_tv)).getText()), 40_000);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Logged out, no banner.
        AppHost.click(main, R.id.about_us_layout);
        AboutUsActivity about = AppHost.next(main, AboutUsActivity.class);
        AppHost.click(about, R.id.quit_layout);
        AppHost.click(about, R.id.confirm);
        // Confirming the log-out on the About screen hides the banner without any resume.
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void myCoupons() {
        VipActivity vip = openVip();
        loaded(vip);
        vip.finish();
        AppHost.click(main, R.id.my_coupon_layout);
        CouponActivity coupons = AppHost.next(main, CouponActivity.class);
        RecyclerView list = coupons.findViewById(R.id.recycler_view);
        // The list holds the user's two coupons; after settle lays out both rows, the loop picks
        // the one priced 20, the year coupon, and takes its use button.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 2, 10_000);
        AppHost.settle();
        View yearCoupon = null;
        for (int i = 0; i < 2; i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if ("20".contentEquals(((TextView) item.findViewById(R.id.price_num)).getText())) {
                yearCoupon = item.findViewById(R.id.go_use);
            }
        }
        yearCoupon.performClick();
        AppHost.settle();
        // Using a coupon finishes the list and opens the VIP page with the year coupon applied, 68
        // − 20 = 48.
        assertTrue(coupons.isFinishing());
        VipActivity withCoupon = AppHost.next(coupons, VipActivity.class);
        loaded(withCoupon);
        assertEquals("券后仅需48.00元", payText(withCoupon));
    }

    /**
     * Opens the VIP page from the Mine tab and closes the coupon popup it shows first; the wait on
     * tv_go_buy is needed because the popup appears only after the page's coupon request answers.
     */
    private VipActivity openVip() {
        AppHost.click(main, R.id.vip_layout);
        VipActivity vip = AppHost.next(main, VipActivity.class);
        AppHost.waitFor(() -> vip.findViewById(R.id.tv_go_buy) != null, 10_000);
        AppHost.click(vip, R.id.close);
        return vip;
    }

    /** The goods list once the page has its coupons and goods. */
    private static RecyclerView loaded(VipActivity vip) {
        RecyclerView goods = vip.findViewById(R.id.content_rv);
        // Three goods and a visible bottom bar are the signal to read prices; reading payText
        // earlier could see a price without its coupon.
        AppHost.waitFor(() -> goods.getAdapter().getItemCount() == 3 && vip.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE,
                10_000);
        AppHost.settle();
        return goods;
    }

    private static List<?> goodsOf(RecyclerView goods) {
        // The cast relies on the goods list using a BaseQuickAdapter, whose data items the tests
        // check as GoodsBean.
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) goods.getAdapter()).getData();
    }

    private static void choose(RecyclerView goods, int position) {
        // The holder must already be bound, which holds for all three goods after loaded; settle
        // lets the click update the pay text.
        goods.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.settle();
    }

    private static String payText(VipActivity vip) {
        return ((TextView) vip.findViewById(R.id.pay_tv)).getText().toString();
    }
}
