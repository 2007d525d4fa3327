package com.garsaza.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaFormat;
import android.widget.EditText;

import com.garsaza.watermark.bean.DownBean;
import com.garsaza.watermark.tools.extract.LinkExtractActivity;
import com.garsaza.watermark.tools.extract.fragment.youtube.TDownloadFragment;
import com.garsaza.watermark.tools.extract.fragment.youtube.VDownloadFragment;
import com.garsaza.watermark.vip.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExtractDownloadTest {

    @Test
    public void downloadsAVideoStreamMergedWithItsAudioAndTheSubtitles() throws Exception {
        ShadowLog.stream = System.out;
        LinkPages.media("j28y/silent.mp4", "silent");
        LinkPages.media("j28y/tone.m4a", "m4a");
        LinkPages.media("j28y/thumb.jpg", "jpg");
        LinkPages.write("j28y/captions.xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><transcript>"
                + "<text start=\"0.5\" dur=\"1.25\">Hello</text><text start=\"61\" dur=\"2\">Two\nlines</text>"
                + "</transcript>").getBytes(StandardCharsets.UTF_8));
        String page = LinkPages.page("j28y/watch.html", "<html><body><script>var ytInitialPlayerResponse = {"
                + "\"videoDetails\":{\"title\":\"Tone\",\"lengthSeconds\":\"1\",\"thumbnail\":{\"thumbnails\":"
                + "[{\"url\":\"thumb.jpg\",\"width\":64,\"height\":64}]}},\"streamingData\":{\"adaptiveFormats\":["
                + "{\"url\":\"silent.mp4\",\"mimeType\":\"video/mp4; codecs=\\\"avc1.42C01E\\\"\",\"width\":176,"
                + "\"height\":144,\"qualityLabel\":\"144p\",\"contentLength\":\"" + size("j28y/silent.mp4") + "\"},"
                + "{\"url\":\"tone.m4a\",\"mimeType\":\"audio/mp4; codecs=\\\"mp4a.40.2\\\"\",\"bitrate\":32000,"
                + "\"contentLength\":\"" + size("j28y/tone.m4a") + "\",\"audioTrack\":{\"displayName\":\"英文\"}}]},"
                + "\"captions\":{\"playerCaptionsTracklistRenderer\":{\"captionTracks\":[{\"baseUrl\":\"captions.xml\","
                + "\"name\":{\"simpleText\":\"英文\"},\"languageCode\":\"en\"}]}}};</script></body></html>");

        MainActivity main = AppHost.agreeAndOpenMain();
        AppHost.logInWithWeChat("j28-youtube");
        ((EditText) main.findViewById(R.id.input_et)).setText(page);
        AppHost.click(main, R.id.extract_tv);
        LinkExtractActivity extract = AppHost.next(main, LinkExtractActivity.class);
        AppHost.waitFor(() -> extract.getViewModel().getDataFlow().getValue().hasYouTubeData(), 20_000);
        AppHost.settle();

        VDownloadFragment videos = LinkPages.fragment(extract, VDownloadFragment.class);
        LinkPages.clickRow(videos.requireView(), R.id.y_content_rv, 0, R.id.y_download_layout);
        Intent vip = Shadows.shadowOf(extract).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());

        LinkPages.becomeVip(2);
        DownBean bean = videos.getViewModel().getDataFlow().getValue().get(0);
        assertTrue(bean.isNoAudioVideo());
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(bean.getVideoFilePath()),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 176, 144),
                LinkPages.samples("j28y/silent.mp4", "v"));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(bean.getAudioFilePath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1),
                LinkPages.samples("j28y/tone.m4a", "a"));
        LinkPages.clickRow(videos.requireView(), R.id.y_content_rv, 0, R.id.y_download_layout);
        try {
            AppHost.waitFor(() -> bean.downloadStatus == 6 || bean.downloadStatus == 4, 20_000);
        } catch (AssertionError e) {
            for (DownBean d : com.garsaza.watermark.tools.extract.model.DownloadViewModel.getInstance().getDataFlow().getValue()) {
                System.out.println("DEBUG dvm " + d.id + " " + d.downloadStatus + " v" + d.videoDownloadStatus + " a" + d.audioDownloadStatus);
            }
            System.out.println("DEBUG bean " + bean.id + " " + bean.downloadStatus + " " + new File(bean.getFilePath()).isFile());
            System.out.println("DEBUG works " + com.garsaza.watermark.db.DbHelper.getInstance(BaseApplication.instance).searchByUser(com.garsaza.watermark.manager.UserManager.getInstance().getId(), com.garsaza.watermark.db.bean.WorkDBBean.class).size());
            try { System.out.println("DEBUG save " + com.garsaza.watermark.utils.FileUtils.saveVideoToSystem(BaseApplication.instance, bean.getFilePath(), "x.mp4")); } catch (Throwable t) { t.printStackTrace(System.out); }
            throw e;
        }
        assertEquals(6, bean.downloadStatus);
        assertTrue(new File(bean.getFilePath()).isFile());

        TDownloadFragment subtitles = LinkPages.fragment(extract, TDownloadFragment.class);
        DownBean srt = subtitles.getViewModel().getDataFlow().getValue().get(0);
        LinkPages.clickRow(subtitles.requireView(), R.id.y_content_rv, 0, R.id.y_download_layout);
        AppHost.waitFor(() -> srt.downloadStatus == 6 || srt.downloadStatus == 4, 20_000);
        assertEquals("1\n00:00:00,500 --> 00:00:01,750\nHello\n\n2\n00:01:01,000 --> 00:01:03,000\nTwo lines\n\n",
                new String(Files.readAllBytes(new File(srt.getFilePath()).toPath()), StandardCharsets.UTF_8));
    }

    private static long size(String name) throws Exception {
        return Files.size(AppHost.files().resolve(name));
    }
}
