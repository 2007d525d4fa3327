/*
 * Each test drives a LinkExtractActivity over pages served by LinkPages and then checks what the
 * download left behind: files in the user's works folders, works rows in DbHelper, and the gallery
 * inserts the content resolver recorded. The first test saves a tab of images. The second test
 * merges a video-only stream with its audio track, recovers from a merge that fails, and turns
 * captions into an .srt. The third calls DownloadSRT directly with a missing track. Because
 * DownloadViewModel is one instance for the whole JVM, the @After method stops its downloads so
 * nothing carries into the next test.
 */
package com.garsaza.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.garsaza.watermark.bean.DownBean;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.db.bean.WorkDBBean;
import com.garsaza.watermark.manager.KeepFileLocalManager;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.player.video.VideoPlayerActivity;
import com.garsaza.watermark.tools.extract.LinkExtractActivity;
import com.garsaza.watermark.tools.extract.fragment.ImageDownloadFragment;
import com.garsaza.watermark.tools.extract.fragment.youtube.TDownloadFragment;
import com.garsaza.watermark.tools.extract.fragment.youtube.VDownloadFragment;
import com.garsaza.watermark.tools.extract.model.DownloadViewModel;
import com.garsaza.watermark.tools.extract.tool.DownloadSRT;
import com.garsaza.watermark.vip.VipActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Extracted items downloaded into the works folders, rows and the gallery; merges and subtitles. */
@RunWith(RobolectricTestRunner.class)
public class ExtractDownloadTest {

    /** Saving all items of a tab is for VIP users: then each lands in the works folder, a row and the gallery. */
    @Test
    public void savesAllItemsOfATabForVipUsers() {
        LinkPages.media("j28/a.jpg", "jpg");
        LinkPages.media("j28/b.jpg", "jpg");
        // The page holds two img tags that point at the two files served just above, so the image
        // tab should get exactly two rows.
        String page = LinkPages.page("j28/photos.html", "<html><body><img src=\"a.jpg\"><img src=\"b.jpg\"></body></html>");
        LinkExtractActivity extract = LinkPages.openExtract("j28-all", page);
        // Extraction runs off the main thread, so the test polls the view model's data flow and
        // then settles so the fragments can post their rows.
        AppHost.waitFor(() -> extract.getViewModel().getDataFlow().getValue().hasData(), 60_000);
        AppHost.settle();
        List<DownBean> images = LinkPages.rows(LinkPages.fragment(extract, ImageDownloadFragment.class).getViewModel(), 2);
        assertEquals(2, images.size());

        // Clicking before the save button is enabled would do nothing, so the test waits for it
        // first.
        AppHost.waitFor(() -> extract.findViewById(R.id.save_tv).isEnabled(), 30_000);
        AppHost.click(extract, R.id.save_tv);
        // The user is not yet VIP, so the first click opens VipActivity instead of saving, and the
        // second click after becomeVip does the saving.
        assertEquals(VipActivity.class.getName(), Shadows.shadowOf(extract).getNextStartedActivity().getComponent().getClassName());
        LinkPages.becomeVip(1);
        AppHost.click(extract, R.id.save_tv);
        // Every image must reach downloadStatus 6 before any file, row or gallery entry is
        // checked.
        AppHost.waitFor(() -> images.stream().allMatch(d -> d.downloadStatus == 6), 60_000);
        LinkPages.leftTheDownloadList(images);

        List<WorkDBBean> works = DbHelper.getInstance(BaseApplication.instance)
                .searchByUser(UserManager.getInstance().getId(), WorkDBBean.class);
        List<ContentValues> gallery = new ArrayList<>();
        // The shadow resolver records each insert, and these ContentValues stand for the gallery
        // entries made during the save.
        Shadows.shadowOf(extract.getContentResolver()).getInsertStatements().forEach(i -> gallery.add(i.getContentValues()));
        // For each image, four things are checked: its file sits directly in the works image
        // folder, the file is not empty, a type-1 works row has the same path, and a gallery
        // insert has the same display name.
        for (DownBean image : images) {
            File file = new File(image.getFilePath());
            assertEquals(KeepFileLocalManager.getInstance().findUserWorksImageDir(), file.getParent());
            assertTrue(file.length() > 0);
            assertTrue(works.stream().anyMatch(w -> w.getType() == 1 && file.getPath().equals(w.getPath())));
            assertTrue(gallery.stream().anyMatch(v -> file.getName().equals(v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))));
        }
    }

    /**
     * A stream without sound is downloaded with its audio track and merged (YouTube starts are for VIP users). A
     * failed merge resets both parts, so the next start downloads both again. The captions become an .srt.
     */
    @Test
    public void aVideoStreamIsMergedWithItsAudioAndTheCaptionsBecomeSrt() throws Exception {
        LinkPages.media("j28y/silent.mp4", "silent");
        LinkPages.media("j28y/tone.m4a", "m4a");
        LinkPages.media("j28y/thumb.jpg", "jpg");
        LinkPages.write("j28y/captions.xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><transcript>"
                + "<text start=\"0.5\" dur=\"1.25\">Hello</text><text start=\"3723.25\" dur=\"2\">Two\nlines</text>"
                + "</transcript>").getBytes(StandardCharsets.UTF_8));
        // The player JSON lists one video-only format (silent.mp4, 176x144) and one audio format
        // (tone.m4a), each with contentLength set to the served file's real size, plus one caption
        // track at captions.xml. All URLs are relative to the page.
        String page = LinkPages.page("j28y/watch.html", "<html><body><script>var ytInitialPlayerResponse = {"
                + "\"videoDetails\":{\"title\":\"Tone\",\"lengthSeconds\":\"1\",\"thumbnail\":{\"thumbnails\":"
                + "[{\"url\":\"thumb.jpg\",\"width\":64,\"height\":64}]}},\"streamingData\":{\"adaptiveFormats\":["
                + "{\"url\":\"silent.mp4\",\"mimeType\":\"video/mp4; codecs=\\\"avc1.42C01E\\\"\",\"width\":176,"
                + "\"height\":144,\"qualityLabel\":\"144p\",\"contentLength\":\"" + size("j28y/silent.mp4") + "\"},"
                + "{\"url\":\"tone.m4a\",\"mimeType\":\"audio/mp4; codecs=\\\"mp4a.40.2\\\"\",\"bitrate\":32000,"
                + "\"contentLength\":\"" + size("j28y/tone.m4a") + "\",\"audioTrack\":{\"displayName\":\"英文\"}}]},"
                + "\"captions\":{\"playerCaptionsTracklistRenderer\":{\"captionTracks\":[{\"baseUrl\":\"captions.xml\","
                + "\"name\":{\"simpleText\":\"英文\"},\"languageCode\":\"en\"}]}}};</script></body></html>");

        LinkExtractActivity extract = LinkPages.openExtract("j28-youtube", page);
        AppHost.waitFor(() -> extract.getViewModel().getDataFlow().getValue().hasYouTubeData(), 60_000);
        AppHost.settle();

        VDownloadFragment videos = LinkPages.fragment(extract, VDownloadFragment.class);
        LinkPages.clickRow(videos.requireView(), R.id.y_content_rv, 0, R.id.y_download_layout);
        // As with images, a start by a user who is not VIP opens VipActivity first.
        assertEquals(VipActivity.class.getName(), Shadows.shadowOf(extract).getNextStartedActivity().getComponent().getClassName());

        LinkPages.becomeVip(2);
        DownBean bean = LinkPages.rows(videos.getViewModel(), 1).get(0);
        // The only video format has no audio, so this row needs the audio download and a merge.
        assertTrue(bean.isNoAudioVideo());
        // The server first sends no media for the audio, only as many zero bytes: the merge fails.
        byte[] tone = Files.readAllBytes(AppHost.files().resolve("j28y/tone.m4a"));
        // The zero bytes have the same length as the real file, so the size declared in the page
        // still matches and only the merge itself can fail.
        LinkPages.write("j28y/tone.m4a", new byte[tone.length]);
        LinkPages.clickRow(videos.requireView(), R.id.y_content_rv, 0, R.id.y_download_layout);
        // Status 4 is where the item lands after this failed merge. Progress then reads 0 and both
        // the video part and the merged path are gone, so the next start fetches both parts again.
        AppHost.waitFor(() -> bean.downloadStatus == 4, 60_000);
        assertEquals(0, bean.progress);
        assertFalse(new File(bean.getVideoFilePath()).exists());
        assertFalse(new File(bean.getFilePath()).exists());

        // Then the real audio: the device's demuxer reads what the downloads hold.
        LinkPages.write("j28y/tone.m4a", tone);
        // The real audio is restored at the same path, so the same row now downloads and merges
        // successfully.
        LinkPages.clickRow(videos.requireView(), R.id.y_content_rv, 0, R.id.y_download_layout);
        AppHost.waitFor(() -> bean.downloadStatus == 6, 60_000);
        LinkPages.leftTheDownloadList(List.of(bean));
        // A real MP4: the stream's video and its audio, each as long as it was.
        String merged = bean.getFilePath();
        // ffprobe must find an h264 stream at v:0 and an aac stream at a:0, and no stream at index
        // 2, so the merge added nothing extra.
        assertEquals("h264", HostMedia.probe(merged, "v:0").get("codec_name"));
        assertEquals("aac", HostMedia.probe(merged, "a:0").get("codec_name"));
        assertTrue(HostMedia.probe(merged, "2").isEmpty());
        // Each merged stream must last as long as its source stream, within 0.1 seconds.
        assertEquals(duration("j28y/silent.mp4", "v:0"), Double.parseDouble(HostMedia.probe(merged, "v:0").get("duration")), 0.1);
        assertEquals(duration("j28y/tone.m4a", "a:0"), Double.parseDouble(HostMedia.probe(merged, "a:0").get("duration")), 0.1);
        // A merged video is recorded as a type-2 works row at the merged file's path.
        assertTrue(DbHelper.getInstance(BaseApplication.instance).searchByUser(UserManager.getInstance().getId(),
                WorkDBBean.class).stream().anyMatch(w -> w.getType() == 2 && bean.getFilePath().equals(w.getPath())));
        // it plays on its screen
        LinkPages.clickRow(videos.requireView(), R.id.y_content_rv, 0, R.id.y_play_tv);
        // Opening the player screen is not started inline with the click, so the test polls until
        // an activity has been started.
        AppHost.waitFor(() -> Shadows.shadowOf(extract).peekNextStartedActivity() != null, 30_000);
        assertTrue(HostMedia.surfaceUp(AppHost.next(extract, VideoPlayerActivity.class)).isPlaying());

        TDownloadFragment subtitles = LinkPages.fragment(extract, TDownloadFragment.class);
        DownBean srt = LinkPages.rows(subtitles.getViewModel(), 1).get(0);
        LinkPages.clickRow(subtitles.requireView(), R.id.y_content_rv, 0, R.id.y_download_layout);
        AppHost.waitFor(() -> srt.downloadStatus == 6, 60_000);
        // Each cue's end time is its start plus its dur. For example, 0.5 plus 1.25 gives
        // 00:00:00,500 --> 00:00:01,750, and 3723.25 seconds gives 01:02:03,250, with end
        // 01:02:05,250. The newline inside the cue text becomes a space.
        assertEquals("1\n00:00:00,500 --> 00:00:01,750\nHello\n\n2\n01:02:03,250 --> 01:02:05,250\nTwo lines\n\n",
                new String(Files.readAllBytes(new File(srt.getFilePath()).toPath()), StandardCharsets.UTF_8));
    }

    /** A caption track that can't be fetched is reported as failed, once, and never as saved. */
    @Test
    public void aCaptionTrackThatCannotBeFetchedFailsOnce() {
        List<String> calls = new ArrayList<>();
        DownloadSRT srt = new DownloadSRT();
        // The listener records each callback in order, so the list shows both how many calls came
        // and which kind they were.
        srt.setListener(new DownloadSRT.DownloadListener() {
            @Override
            public void onSuccess(String path) {
                calls.add("saved " + path);
            }

            @Override
            public void onFail(String msg) {
                calls.add("failed");
            }
        });
        File dir = BaseApplication.instance.getCacheDir();
        // Nothing is served at missing.xml, so the fetch fails.
        srt.downloadXML(LinkPages.base() + "j28/missing.xml", dir.getPath(), "missing.srt");
        // Exactly one "failed" and no "saved" entry show that a single failure was reported and no
        // success.
        assertEquals(List.of("failed"), calls);
        assertFalse(new File(dir, "missing.srt").exists());
    }

    /**
     * This byte count goes into the page's contentLength fields, so the declared sizes match the
     * served files.
     */
    private static long size(String name) throws Exception {
        return Files.size(AppHost.files().resolve(name));
    }

    /**
     * Reads the duration field that ffprobe reports for one stream of a served file, in seconds.
     */
    private static double duration(String name, String stream) {
        return Double.parseDouble(HostMedia.probe(AppHost.files().resolve(name).toString(), stream).get("duration"));
    }

    /** A failed test leaves no download running into the next tests (the download list lives for the whole JVM). */
    @After
    public void stopTheDownloads() {
        // This runs after every test, passing or not. It stops the downloads and then waits until
        // the shared list of running downloads is empty.
        DownloadViewModel.getInstance().stopAllDownloading();
        AppHost.waitFor(() -> DownloadViewModel.getInstance().getDownloading().isEmpty(), 60_000);
    }
}
