/*
 * Exercises the Mine tab: each test starts the main screen through TabsHost and logs in a new user
 * with TabsHost.code(), then checks view text, the clipboard, the last toast or the intents
 * Robolectric recorded. The membership test goes through VipActivity and the server's order hook
 * and waits for UserManager to report VIP. The cache tests write 1 KiB files into the folders
 * KeepFileLocalManager names; the refusal test keeps a download running with a local HttpServer
 * whose answer a latch holds back. The settings test opens SettingActivity twice to see flipped
 * switches kept.
 */
package com.garsaza.watermark;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garsaza.watermark.bean.DownBean;
import com.garsaza.watermark.bean.User;
import com.garsaza.watermark.bean.works.VideoBean;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.manager.KeepFileLocalManager;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.setting.view.SettingActivity;
import com.garsaza.watermark.tools.extract.model.DownloadViewModel;
import com.garsaza.watermark.vip.VipActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Mine tab's profile and actions, clearing the cache, and the settings. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    @Test
    public void mineShowsTheProfileAndItsActionsDoWhatTheySay() {
        // startMain answers an ActivityController; get() is its activity.
        MainActivity main = TabsHost.startMain().get();
        AppHost.logInWithWeChat(TabsHost.code());
        AppHost.click(main, R.id.mine_tab);
        User user = UserManager.getInstance().getUser();
        assertEquals(user.getNickName(), text(main, R.id.nick_name_tv));
        assertEquals("ID:" + user.getUserId(), text(main, R.id.id_tv));
        assertEquals(main.getString(R.string.tips_vip_service), text(main, R.id.vip_desc_tv));
        assertEquals(main.getString(R.string.text_vip_open), text(main, R.id.open_vip_tv));
        // The free count is the server's: a new user has all of them.
        AppHost.waitFor(() -> "3".equals(text(main, R.id.count_tv)), 10_000);

        // The copy action puts the user id on the clipboard and shows its own toast.
        AppHost.click(main, R.id.copy_tv);
        assertEquals(String.valueOf(user.getUserId()), clipboard());
        assertEquals(main.getString(R.string.tips_id_copy), TabsHost.lastToast());
        // This row copies a fixed contact string rather than opening anything.
        AppHost.click(main, R.id.feedback_QQ_layout);
        assertEquals("example_contact", clipboard());
        assertEquals("微信已复制", TabsHost.lastToast());

        // The device's chooser and app store, host programs, are there to take the intents.
        ShadowPackageManager device = Shadows.shadowOf(main.getPackageManager());
        installActivity(device, new ComponentName("android", "com.android.internal.app.ChooserActivity"),
                Intent.ACTION_CHOOSER, null);
        installActivity(device, new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"),
                Intent.ACTION_VIEW, "market");
        AppHost.click(main, R.id.feedback_layout);
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:" + main.getString(R.string.email_address)), mail.getData());
        assertEquals(main.getString(R.string.text_feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        AppHost.click(main, R.id.app_share_layout);
        Intent store = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.garsaza.watermark"), store.getData());
        // The store intent is pinned to the store's package, so only that app may take it.
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void aPaidMembershipShowsItsLevelAndEnd() {
        // The controller is kept so the main screen can be paused and resumed around the purchase
        // page.
        ActivityController<MainActivity> controller = TabsHost.startMain();
        MainActivity main = controller.get();
        AppHost.logInWithWeChat(TabsHost.code());
        AppHost.click(main, R.id.mine_tab);
        AppHost.click(main, R.id.vip_layout);
        // Pausing main here and resuming it at 619 puts it through the same lifecycle as returning
        // from the purchase page.
        controller.pause();
        VipActivity vip = AppHost.next(main, VipActivity.class);
        RecyclerView goods = vip.findViewById(R.id.content_rv);
        AppHost.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() > 0, 10_000);
        // The order id before paying lets the wait below notice the new order.
        int orders = AppHost.server().latestOrderId();
        // The agreement box must be ticked before pay_tv places an order.
        AppHost.click(vip, R.id.agree_iv);
        AppHost.click(vip, R.id.pay_tv);
        AppHost.waitFor(() -> AppHost.server().latestOrderId() > orders, 10_000);
        // The payment service confirms the order (the billing stand-in itself answers unpaid).
        AppHost.server().markOrderPaid(AppHost.server().latestOrderId());
        // Closing the purchase page and resuming main brings the Mine tab back, which the test
        // then waits to show VIP.
        vip.finish();
        controller.resume();
        AppHost.waitFor(() -> UserManager.getInstance().isVip(), 10_000);
        AppHost.settle();
        User user = UserManager.getInstance().getUser();
        // vip_etime is in seconds and Date takes milliseconds, hence the factor 1000.
        String end = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date(user.getVip_etime() * 1000L));
        assertEquals("月会员" + main.getString(R.string.vip_desc) + end, text(main, R.id.vip_desc_tv));
        assertEquals(main.getString(R.string.text_vip_upgrade), text(main, R.id.open_vip_tv));
    }

    @Test
    public void clearCacheDeletesTheCacheAndUnsavedFilesButKeepsSavedWorks() throws IOException {
        MainActivity main = TabsHost.startMain().get();
        AppHost.logInWithWeChat(TabsHost.code());
        KeepFileLocalManager folders = KeepFileLocalManager.getInstance();
        // Two files go into the shared and cache folders and two into the user's works folder, but
        // only the saved one gets a database record.
        File common = write(new File(folders.findCommonVideoDir(), "part.mp4"));
        File cache = write(new File(folders.findCacheImageDir(), "thumb.jpg"));
        File unsaved = write(new File(folders.findUserWorksVideoDir(), "video_unsaved.mp4"));
        File saved = write(new File(folders.findUserWorksVideoDir(), "video_saved.mp4"));
        // A downloaded video is recorded as the download saves it.
        DbHelper.getInstance(main).insertOrReplace(new VideoBean(saved, 0, "saved", "").wrapDBBean());

        AppHost.click(main, R.id.mine_tab);
        AppHost.click(main, R.id.clear_cache_layout);
        // Clearing runs off the main thread; its completion toast is the signal to check the
        // files.
        AppHost.waitFor(() -> main.getString(R.string.message_clean_completed).equals(TabsHost.lastToast()), 10_000);
        assertFalse(common.exists());
        assertFalse(cache.exists());
        assertFalse(unsaved.exists());
        assertTrue(saved.exists());
        // The size label reads 0B after clearing even though the saved work remains.
        assertEquals("0B", text(main, R.id.clear_cache_content_tv));
    }

    @Test
    public void clearCacheIsRefusedWhileADownloadRuns() throws Exception {
        // The latch holds the response after its first KiB, so the download stays running until it
        // is released.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer host = slowFileHost(release);
        try {
            MainActivity main = TabsHost.startMain().get();
            AppHost.logInWithWeChat(TabsHost.code());
            File common = write(new File(KeepFileLocalManager.getInstance().findCommonVideoDir(), "part.mp4"));
            DownloadViewModel downloads = DownloadViewModel.getInstance();
            String url = "http://127.0.0.1:" + host.getAddress().getPort() + "/slow.jpg";
            // The download is started on the shared view model directly, without going through any
            // screen.
            downloads.startDownload(DownBean.newImageBean(false, null, url, "slow"));
            AppHost.waitFor(() -> !downloads.getDownloading().isEmpty(), 10_000);

            AppHost.click(main, R.id.mine_tab);
            AppHost.click(main, R.id.clear_cache_layout);
            // The refusal toast carries the number of running downloads, here the single held one.
            assertEquals(main.getString(R.string.text_cache0) + "1" + main.getString(R.string.text_cache1),
                    TabsHost.lastToast());
            // The shared file is still there, so nothing was cleared.
            assertTrue(common.exists());
            release.countDown();
            AppHost.waitFor(() -> downloads.getDownloading().isEmpty(), 20_000);
            // The finished entry leaves the JVM-wide download list for the tests that follow.
            downloads.deleteDownloadList(downloads.getDataFlow().getValue().stream()
                    .filter(d -> url.equals(d.url)).findFirst().get());
            AppHost.waitFor(() -> downloads.getDataFlow().getValue().stream().noneMatch(d -> url.equals(d.url)), 10_000);
        } finally {
            // Counting down again is harmless and frees a handler still waiting when an assertion
            // failed before the release.
            release.countDown();
            host.stop(0);
        }
    }

    @Test
    public void settingsAreKeptForTheNextVisit() {
        MainActivity main = TabsHost.startMain().get();
        AppHost.logInWithWeChat(TabsHost.code());
        AppHost.click(main, R.id.mine_tab);
        AppHost.click(main, R.id.edit_setting);
        SettingActivity settings = AppHost.next(main, SettingActivity.class);
        // Defaults: the first switch on, the HD switch off.
        assertTrue(((Switch) settings.findViewById(R.id.cgeo_switch)).isChecked());
        assertFalse(((Switch) settings.findViewById(R.id.hd_switch)).isChecked());
        AppHost.click(settings, R.id.cgeo_switch);
        AppHost.click(settings, R.id.hd_switch);
        AppHost.click(settings, R.id.backCloseIV);
        assertTrue(settings.isFinishing());

        AppHost.click(main, R.id.edit_setting);
        settings = AppHost.next(main, SettingActivity.class);
        // Both flipped values are read back by a new SettingActivity.
        assertFalse(((Switch) settings.findViewById(R.id.cgeo_switch)).isChecked());
        assertTrue(((Switch) settings.findViewById(R.id.hd_switch)).isChecked());
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String clipboard() {
        ClipboardManager manager = (ClipboardManager) BaseApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, so some action must have set a clip before
        // this call.
        return manager.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Implicit activity starts carry CATEGORY_DEFAULT, so the filter must list it for the shadow
     * package manager to resolve the intent.
     */
    private static void installActivity(ShadowPackageManager device, ComponentName component, String action, String scheme) {
        device.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        device.addIntentFilterForActivity(component, filter);
    }

    private static File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        // 1024 zero bytes give each file a size, so clearing has something to count and delete.
        Files.write(file.toPath(), new byte[1024]);
        return file;
    }

    /** A host whose file arrives slowly: the first bytes at once, the rest when released. */
    private static HttpServer slowFileHost(CountDownLatch release) throws IOException {
        // Port 0 lets the system choose a free port on loopback; url reads it back.
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/", exchange -> {
            // Closing the exchange ends the response, whether the whole body was sent or not.
            try (exchange) {
                byte[] body = new byte[256 * 1024];
                exchange.getResponseHeaders().add("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body, 0, 1024);
                out.flush();
                // After 20 s without a release the rest is sent anyway, so the handler cannot hang
                // forever.
                release.await(20, TimeUnit.SECONDS);
                out.write(body, 1024, body.length - 1024);
            } catch (IOException | InterruptedException e) {
                // The downloader hung up (its trial connection reads the headers only).
            }
        });
        // A thread pool lets other requests be answered while one handler is held on the latch.
        host.setExecutor(Executors.newCachedThreadPool());
        host.start();
        return host;
    }
}
