package com.garsaza.watermark.tools;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garsaza.watermark.AppHost;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.DeviceMediaStore;
import com.garsaza.watermark.HostMedia;
import com.garsaza.watermark.MainActivity;
import com.garsaza.watermark.R;
import com.garsaza.watermark.WorksTest;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.db.bean.WorkDBBean;
import com.garsaza.watermark.home.ui.WorksPageFragment;
import com.garsaza.watermark.home.ui.worksSub.WorksAudioPageFragment;
import com.garsaza.watermark.manager.KeepFileLocalManager;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.pictureSelect.MarkVideoSelectActivity;
import com.garsaza.watermark.player.audio.AudioDisplayActivity;
import com.garsaza.watermark.tools.audioExtract.AudioExtractActivity;
import com.garsaza.watermark.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A video's sound track extracted from the Tools tab into an audio work. */
@RunWith(RobolectricTestRunner.class)
public class AudioExtractTest {

    @Test
    public void extractsTheVideosAacTrackIntoAnAudioWork() throws Exception {
        DeviceMediaStore.install();
        ShadowChoreographer.setPaused(true);
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        File silent = new File(movies, "silent.mp4");
        HostMedia.ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x64:rate=1:duration=1", "-pix_fmt", "yuv420p", silent.getPath());
        DeviceMediaStore.add(silent, "video/mp4", 1000);
        // over a minute: the track is cut into ten ranges, each read by its own RangeExtractTask, then joined
        File video = new File(movies, "talk.mp4");
        HostMedia.ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x64:rate=1", "-f", "lavfi", "-i",
                "sine=frequency=440:sample_rate=44100", "-t", "61", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-shortest", video.getPath());
        DeviceMediaStore.add(video, "video/mp4", 61_000);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);

        MainActivity main = AppHost.agreeAndOpenMain();
        AppHost.logInWithWeChat("audio-extract-" + System.nanoTime());
        AppHost.click(main, R.id.tool_tab);
        AppHost.card(main.findViewById(R.id.start_rv), main.getString(R.string.home_audio_extract)).performClick();
        AppHost.settle();
        ActivityController<AudioExtractActivity> screen = Robolectric.buildActivity(AudioExtractActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup();
        AudioExtractActivity tool = screen.get();
        AppHost.settle();

        // a video without sound: the app's message, and the screen still asks for a video
        choose(tool, 1);
        assertTrue(toastShown(tool.getString(R.string.text_audio_tips)));
        assertEquals(View.VISIBLE, tool.findViewById(R.id.preview_choice_video).getVisibility());

        choose(tool, 0);
        // the preview's thumbnail strip is built (its builder's thread has ended) before the user extracts
        HandlerThread strip = ReflectionHelpers.getField(ReflectionHelpers.getField(tool, "videoThumbnailCreator"), "mHandlerThread");
        HostMedia.runUntil(() -> !strip.isAlive(), 60_000);
        tool.findViewById(R.id.extract_audio).performClick();
        File out = written(new File(KeepFileLocalManager.getInstance().findUserWorksAudioDir()));
        HostMedia.runUntil(() -> Shadows.shadowOf(tool).peekNextStartedActivity() != null, 60_000);

        // a real m4a holding each of the track's AAC frames once, in order: its length is the track's, within a frame
        Map<String, String> in = HostMedia.probe(video.getPath(), "a:0");
        Map<String, String> got = HostMedia.probe(out.getPath(), "a:0");
        assertTrue(out.getName().endsWith(".m4a"));
        assertEquals("aac", got.get("codec_name"));
        assertEquals(in.get("sample_rate"), got.get("sample_rate"));
        assertEquals(in.get("channels"), got.get("channels"));
        double frame = 1024.0 / Integer.parseInt(in.get("sample_rate"));
        double track = Integer.parseInt(in.get("nb_frames")) * frame;
        assertEquals(track, Double.parseDouble(got.get("duration")), frame);
        assertArrayEquals(packets(video), packets(out));

        // kept as the user's audio work, and shown on the result screen
        List<WorkDBBean> rows = DbHelper.getInstance(BaseApplication.instance).searchByUser(UserManager.getInstance().getId(), WorkDBBean.class);
        assertEquals(1, rows.size());
        assertEquals(3, rows.get(0).getType());
        assertEquals(out.getPath(), rows.get(0).getPath());
        Intent open = Shadows.shadowOf(tool).getNextStartedActivity();
        assertEquals(AudioDisplayActivity.class.getName(), open.getComponent().getClassName());
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((output, data, format) -> played.addAndGet(data.length));
        ActivityController<AudioDisplayActivity> result = Robolectric.buildActivity(AudioDisplayActivity.class, open).setup();
        AppHost.settle();
        assertEquals("01:01", ((TextView) result.get().findViewById(R.id.total_duration)).getText().toString());
        // it plays: its sound reaches the device's audio output
        HostMedia.runUntil(() -> played.get() > 0, 30_000);

        // kept: both screens close, and the Works tab's audio list shows it
        Robolectric.setupContentProvider(WorksTest.Gallery.class, MediaStore.AUTHORITY);
        AppHost.click(main, R.id.works_tab);
        AppHost.click(result.get(), R.id.cancel);
        assertTrue(tool.isFinishing());
        result.pause().stop().destroy();
        screen.pause().stop().destroy();
        AppHost.settle();
        List<String> listed = new ArrayList<>();
        HostMedia.runUntil(() -> audioWorks(main, listed).contains(rows.get(0).getName()), 30_000);
    }

    /** Opens the video picker from the tool and picks the row at index (newest first). */
    private static void choose(AudioExtractActivity tool, int index) {
        AppHost.click(tool, R.id.preview_choice_video);
        MarkVideoSelectActivity picker = AppHost.next(tool, MarkVideoSelectActivity.class);
        RecyclerView grid = picker.findViewById(R.id.picture_rv);
        HostMedia.runUntil(() -> grid.getChildCount() >= 2, 30_000);
        grid.getChildAt(index).performClick();
        AppHost.settle();
    }

    /** The one file in dir, once the tool has finished writing it and dropped its cache files (the app's looper waits). */
    private static File written(File dir) throws InterruptedException {
        File cache = new File(FileUtils.getCacheRootDirectory(BaseApplication.instance));
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            File[] files = dir.listFiles();
            String[] parts = cache.list((d, name) -> name.startsWith("audio_extract_cache"));
            if (files != null && files.length == 1 && parts != null && parts.length == 0) {
                return files[0];
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing written in " + dir);
    }

    /** The audio stream's packets, back to back, as ffmpeg reads them from the file. */
    private static byte[] packets(File file) throws IOException, InterruptedException {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", file.getPath(), "-map", "0:a:0", "-c", "copy", "-f", "data", "-")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream s = p.getInputStream()) {
            s.transferTo(bytes);
        }
        assertEquals(0, p.waitFor());
        return bytes.toByteArray();
    }

    /** The names the Works tab's audio list shows, top to bottom (into names). */
    private static List<String> audioWorks(MainActivity main, List<String> names) {
        WorksAudioPageFragment audio = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : f instanceof WorksPageFragment ? f.getChildFragmentManager().getFragments() : List.<Fragment>of()) {
                if (tab instanceof WorksAudioPageFragment) {
                    audio = (WorksAudioPageFragment) tab;
                }
            }
        }
        RecyclerView list = audio.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        names.clear();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.works_name_tv)).getText().toString());
        }
        return names;
    }

    /** Whether the app shows a toast with the text (its own toast view is a text view, shown from a timer). */
    private static boolean toastShown(String text) {
        long end = System.currentTimeMillis() + 5000;
        do {
            AppHost.settle();
            for (Toast toast : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
                if (toast.getView() instanceof TextView && text.contentEquals(((TextView) toast.getView()).getText())) {
                    return true;
                }
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
