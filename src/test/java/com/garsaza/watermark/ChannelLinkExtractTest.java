/*
 * Runs the Channels video screen end to end for a logged-in user who has three videos on the local
 * server. The user opens it from the main banner, sees two rows, saves both, asks for customer
 * service and plays the tutorial. Listing, address lookup and downloads all run off the main
 * thread, so each step polls with a real-time limit instead of asserting at once. For the
 * tutorial, ShadowMediaPlayer is given the asset's real length as ffprobe reads it, which lets the
 * duration label be checked against a known value.
 */
package com.garsaza.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.garsaza.watermark.bean.DownBean;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.db.bean.WorkDBBean;
import com.garsaza.watermark.http.SSLListHttpManager;
import com.garsaza.watermark.http.api.RemoveApi;
import com.garsaza.watermark.http.httpBody.ChannelsListBody;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.tools.extract.ChannelLinkExtractActivity;
import com.garsaza.watermark.tools.extract.TutorialVideoPlayerActivity;
import com.garsaza.watermark.tools.extract.fragment.channel.CDownloadFragment;
import com.garsaza.watermark.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** The user's WeChat Channels videos, their download, customer service and the tutorial video. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLinkExtractTest {

    @Test
    public void listsTheChannelVideosDownloadsThemAndPlaysTheTutorial() throws IOException {
        MainActivity main = AppHost.agreeAndOpenMain();
        // A fixed code rather than one from Accounts.code; the user ID read next is the key for
        // the videos added to the server.
        AppHost.logInWithWeChat("j29-channels");
        // getId gives the ID as a string, which is parsed to the long that addChannelVideo takes.
        long user = Long.parseLong(UserManager.getInstance().getId());
        String cover = LinkPages.media("j29/cover.jpg", "jpg");
        // Videos are added as 1, 2, 3, so "Channel 3" is the newest and the rows are expected
        // newest first.
        for (int i = 1; i <= 3; i++) {
            AppHost.server().addChannelVideo(user, "Channel " + i, cover, LinkPages.media("j29/c" + i + ".mp4", "video"));
        }

        // The Channels screen opens from the image inside the main screen's ad banner.
        TabsHost.find(main.findViewById(R.id.ad_banner), ImageView.class).performClick();
        AppHost.settle();
        ChannelLinkExtractActivity channels = AppHost.next(main, ChannelLinkExtractActivity.class);
        AppHost.waitFor(() -> channels.getViewModel().getDataFlow().getValue().hasData(), 60_000);
        AppHost.settle();
        // The two newest are kept; the older one is deleted on the server.
        CDownloadFragment videos = LinkPages.fragment(channels, CDownloadFragment.class);
        // LinkPages.rows is asked for the fragment's rows and expects two of them.
        List<DownBean> rows = LinkPages.rows(videos.getViewModel(), 2);
        assertEquals(List.of("Channel 3", "Channel 2"), List.of(rows.get(0).title, rows.get(1).title));
        // The older video is removed in the background after the list loads, so the server's count
        // is polled for up to 30 s instead of being checked once.
        AppHost.waitFor(() -> listedOnServer() == 2, 30_000);

        // Saving resolves each video's address through api/channels/parser, then downloads it.
        AppHost.waitFor(() -> channels.findViewById(R.id.save_tv).isEnabled(), 30_000);
        AppHost.click(channels, R.id.save_tv);
        // Polls the same row objects until every one has downloadStatus 6, for up to 60 s.
        AppHost.waitFor(() -> rows.stream().allMatch(d -> d.downloadStatus == 6), 60_000);
        LinkPages.leftTheDownloadList(rows);
        List<WorkDBBean> works = DbHelper.getInstance(BaseApplication.instance)
                .searchByUser(UserManager.getInstance().getId(), WorkDBBean.class);
        // Every saved file must be non-empty and have a works row of type 2 at exactly its path.
        for (DownBean row : rows) {
            assertTrue(new File(row.getFilePath()).length() > 0);
            assertTrue(works.stream().anyMatch(w -> w.getType() == 2 && row.getFilePath().equals(w.getPath())));
        }

        // Customer service: the link comes from api/channels/config; WeChat is not installed on the host.
        AppHost.click(channels, R.id.addService);
        AppHost.waitFor(() -> "暂不支持拉起客服".equals(TabsHost.lastToast()), 30_000);
        // The link the screen used is the server's base URL followed by "kf".
        assertEquals(LinkPages.base() + "kf", channels.getViewModel().getLinkFlow().getValue());

        // The tutorial plays the app's asset once the display hands the player a surface (the host's part).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(tutorialMillis(), 0));
        AppHost.click(channels, R.id.tutorialTV);
        TutorialVideoPlayerActivity tutorial = AppHost.next(channels, TutorialVideoPlayerActivity.class);
        TextureView surface = tutorial.findViewById(R.id.videoTV);
        // Robolectric has no real display, so the test calls the listener itself with a 320x180
        // SurfaceTexture.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        AppHost.settle();
        // mediaPlayer is private and is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(tutorial, "mediaPlayer");
        assertTrue(player.isPlaying());
        // The total-duration label must match TimeUtil.secToTime applied to the same millisecond
        // count the player was given.
        assertEquals(TimeUtil.secToTime(tutorialMillis()),
                ((TextView) tutorial.findViewById(R.id.total_duration)).getText().toString());
        assertEquals(View.GONE, tutorial.findViewById(R.id.tutorialTV).getVisibility());
    }

    /** The user's entries that api/channels/list answers now. */
    private static int listedOnServer() {
        try {
            // A blocking call on the test thread through the app's own API client; the result is
            // the size of the answer's data list.
            return SSLListHttpManager.getInstance().provideApi(RemoveApi.class).kGetWXChannelList(new ChannelsListBody())
                    .execute().body().getData().size();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The length of src/main/assets/video/tutorial.mp4, as the device's decoder reads it (ffprobe here). */
    private static int tutorialMillis() {
        try {
            // ffprobe at a fixed path prints only the container duration in seconds, and the asset
            // path is relative to the working directory of the test run.
            Process probe = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", "src/main/assets/video/tutorial.mp4").start();
            String seconds = new String(probe.getInputStream().readAllBytes()).trim();
            // Rounds the seconds to whole milliseconds; for example, "12.3456" becomes 12346.
            return (int) Math.round(Double.parseDouble(seconds) * 1000);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
