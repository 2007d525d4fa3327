/*
 * Drives the link-extraction screen end to end: each test logs in a new user through AppHost,
 * enters a link on Home (directly or through LinkPages.openExtract) and then waits on the
 * extraction view model's data flow, on views and on toasts. Pages and media come from LinkPages,
 * which writes them into the folder AppHost's server serves. WatermarkServer.FREE_LIMIT ties the
 * count shown on Mine and the limit dialog to the server's free uses. The staged-retry test sets
 * the server's fetch wait to 0 and restores it to 5000 in a finally block, so a failure there does
 * not change the wait for later tests.
 */
package com.garsaza.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garsaza.watermark.host.server.WatermarkServer;
import com.garsaza.watermark.tools.extract.LinkExtractActivity;
import com.garsaza.watermark.tools.extract.fragment.AudioDownloadFragment;
import com.garsaza.watermark.tools.extract.fragment.ImageDownloadFragment;
import com.garsaza.watermark.tools.extract.fragment.TextDownloadFragment;
import com.garsaza.watermark.tools.extract.fragment.VideoDownloadFragment;
import com.garsaza.watermark.vip.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A shared link extracted through the server stand-in, its staged retry and the free limit. */
@RunWith(RobolectricTestRunner.class)
public class LinkExtractTest {

    /** From Home: the link in the pasted text is extracted into the four tabs, and Mine's free count drops. */
    @Test
    public void extractsASharedLinkIntoTheTabs() {
        // The media and the page are written before the app can ask for them.
        String page = sharePage("j27");
        MainActivity main = AppHost.agreeAndOpenMain();
        AppHost.logInWithWeChat("j27-tabs");
        TextView count = main.findViewById(R.id.count_tv);
        // A new user starts at FREE_LIMIT, so the drop by one checked after the extraction is
        // measured from a count already loaded.
        AppHost.waitFor(() -> count.getText().toString().equals(String.valueOf(WatermarkServer.FREE_LIMIT)), 30_000);

        ((EditText) main.findViewById(R.id.input_et)).setText("look at this " + page + " now");
        // The link sits between other words, so the extraction has to pick it out of the pasted
        // text.
        AppHost.click(main, R.id.extract_tv);
        LinkExtractActivity extract = AppHost.next(main, LinkExtractActivity.class);
        // The long wait covers the server fetching and parsing the page before it answers.
        AppHost.waitFor(() -> extract.getViewModel().getDataFlow().getValue().hasData(), 60_000);
        AppHost.waitFor(() -> count.getText().toString().equals(String.valueOf(WatermarkServer.FREE_LIMIT - 1)),
                30_000);

        // rows returns the count as soon as it is above zero, so each tab is checked for its first
        // listed item.
        assertEquals(1, rows(LinkPages.fragment(extract, VideoDownloadFragment.class)));
        assertEquals(1, rows(LinkPages.fragment(extract, ImageDownloadFragment.class)));
        assertEquals(1, rows(LinkPages.fragment(extract, AudioDownloadFragment.class)));
        // The text tab shows the page's meta description, not its title.
        TextView text = LinkPages.fragment(extract, TextDownloadFragment.class).requireView().findViewById(R.id.content_tv);
        assertEquals("Watch this", text.getText().toString());
        assertEquals(View.VISIBLE, extract.findViewById(R.id.bottom_layout).getVisibility());
    }

    /**
     * While the server still fetches the page it answers 424: the screen asks again in stage 2 and stage 3, and
     * after the third 424 it gives up with the invalid-link message.
     */
    @Test
    public void aPageStillFetchingIsAskedForInThreeStagesThenGivenUp() throws Exception {
        AppHost.server().setFetchWait(0);
        // The socket is bound but never accepts or answers, so the server's fetch of this page
        // never finishes and every request for it is answered 424.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            LinkExtractActivity extract = LinkPages.openExtract("j27-stages",
                    "http://127.0.0.1:" + silent.getLocalPort() + "/never-answers.html");
            Set<String> stages = new HashSet<>();
            String invalid = extract.getString(R.string.tips_link_invalid);
            ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
            // Wall-clock deadline, since the loop drives the main looper itself instead of using
            // AppHost.waitFor.
            long end = System.currentTimeMillis() + 60_000;
            // One main-thread task at a time, so that each stage's message is seen before the next replaces it.
            while (!invalid.equals(LinkPages.lastToast())) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                // A task runs only once its time has come on the device's clock; a time of 0 means
                // no task is queued, and then the loop sleeps 5 ms and looks again.
                long next = looper.getNextScheduledTaskTime().toMillis();
                if (next > 0 && next <= SystemClock.uptimeMillis()) {
                    looper.runOneTask();
                    // The message view is gone once the progress dialog closes, so it is read only
                    // while present.
                    TextView message = extract.findViewById(R.id.message_tv);
                    if (message != null) {
                        stages.add(message.getText().toString());
                    }
                } else {
                    Thread.sleep(5);
                }
            }
            // Stage 1 is not checked, only the two retry stages.
            assertTrue(stages.containsAll(List.of(extract.getString(R.string.message_extract_2),
                    extract.getString(R.string.message_extract_3))));
            assertFalse(extract.getViewModel().getDataFlow().getValue().hasData());
            // After giving up, the progress dialog is closed and no data was delivered.
            assertNull(extract.findViewById(R.id.message_tv));
        } finally {
            AppHost.server().setFetchWait(5000);
        }
    }

    /** Past the free uses the server answers 410: the limit dialog for a user without VIP leads to VipActivity. */
    @Test
    public void pastTheFreeUsesTheLimitDialogOpensTheVipPage() {
        LinkExtractActivity extract = LinkPages.openExtract("j27-limit", sharePage("j27-limit"));
        // Each pass waits for the last extraction to finish, then asks again; with a limit of 3,
        // the first request and three clicks make four requests, and the fourth is refused.
        for (int use = 1; use <= WatermarkServer.FREE_LIMIT; use++) {
            AppHost.waitFor(() -> extract.findViewById(R.id.message_tv) == null, 60_000);
            assertEquals(1, extract.getViewModel().getDataFlow().getValue().getVideos().size());
            AppHost.click(extract, R.id.extract_tv);
        }
        // The confirm button exists only once the limit dialog is shown.
        AppHost.waitFor(() -> extract.findViewById(R.id.confirm) != null, 60_000);
        assertEquals(extract.getString(R.string.text_limit), ((TextView) extract.findViewById(R.id.title)).getText().toString());
        assertEquals(extract.getString(R.string.text_vip_open), ((TextView) extract.findViewById(R.id.confirm)).getText().toString());
        AppHost.click(extract, R.id.confirm);
        // Robolectric records the started intent without launching VipActivity.
        Intent vip = Shadows.shadowOf(extract).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
    }

    /** A page with a video (and its poster), an image, an audio and a description. */
    private static String sharePage(String dir) {
        LinkPages.media(dir + "/clip.mp4", "video");
        // The same jpg serves both as the video's poster and as the page's image.
        LinkPages.media(dir + "/cover.jpg", "jpg");
        LinkPages.media(dir + "/tone.mp3", "mp3");
        return LinkPages.page(dir + "/share.html", "<html><head><title>A shared clip</title>"
                + "<meta name=\"description\" content=\"Watch this\"></head><body>"
                + "<video src=\"clip.mp4\" poster=\"cover.jpg\"></video><img src=\"cover.jpg\">"
                + "<audio src=\"tone.mp3\"></audio></body></html>");
    }

    private static int rows(Fragment fragment) {
        RecyclerView list = fragment.requireView().findViewById(R.id.content_rv);
        // The tab checks the items in the background before it lists them.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() > 0, 30_000);
        return list.getAdapter().getItemCount();
    }
}
