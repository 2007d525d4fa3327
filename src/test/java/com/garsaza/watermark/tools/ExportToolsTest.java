package com.garsaza.watermark.tools;

import android.Manifest;
import android.app.Activity;
import android.graphics.RectF;
import android.view.SurfaceView;

import com.garsaza.watermark.AppHost;
import com.garsaza.watermark.HostMedia;
import com.garsaza.watermark.MainActivity;
import com.garsaza.watermark.R;
import com.garsaza.watermark.db.bean.WorkDBBean;
import com.garsaza.watermark.pictureSelect.VideoSelectCallBack;
import com.garsaza.watermark.player.video.VideoDisplayActivity;
import com.garsaza.watermark.tools.angle.RotateVideoActivity;
import com.garsaza.watermark.tools.cropVideo.CropVideoActivity2;
import com.garsaza.watermark.tools.mirrori.MirrorVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The tools that render a video again through the export chain, from the Tools tab to Works. */
@RunWith(RobolectricTestRunner.class)
public class ExportToolsTest {

    @Test
    public void mirrorSavesTheFlippedVideoToWorks() {
        MirrorVideoActivity mirror = open(R.id.tool_rv, R.string.home_video_mirror, MirrorVideoActivity.class);
        AppHost.click(mirror, R.id.horizontal_flip_ll);
        Map<String, String> saved = save(mirror, R.id.save_image);
        assertEquals("160", saved.get("width"));
        assertEquals("120", saved.get("height"));
        assertLooksLike(mirror, saved.get("path"), "hflip", "null");
    }

    @Test
    public void rotateByNinetySwapsTheSides() {
        RotateVideoActivity rotate = open(R.id.tool_rv, R.string.home_rotating_video, RotateVideoActivity.class);
        AppHost.click(rotate, R.id.rotate_right_ll);
        Map<String, String> saved = save(rotate, R.id.save_image);
        assertEquals("120", saved.get("width"));
        assertEquals("160", saved.get("height"));
        assertLooksLike(rotate, saved.get("path"), "transpose=clock", "transpose=cclock");
    }

    @Test
    public void cropRatioSetsTheBoxAndTheExportSize() {
        CropVideoActivity2 crop = open(R.id.start_rv, R.string.home_size_clip, CropVideoActivity2.class);
        // the preview's surface comes up at the view's size (the system's part); the first frame shown sets the box
        SurfaceView preview = crop.findViewById(R.id.content_sv);
        HostMedia.surfaceUp(preview);
        RectF box = ReflectionHelpers.getField(crop, "cropRect");
        AppHost.waitFor(() -> !box.isEmpty(), 60_000);
        AppHost.click(crop, R.id.tv_1_1);
        assertTrue(box.width() > 60);
        assertEquals(box.width(), box.height(), 1f);
        Map<String, String> saved = save(crop, R.id.save_video);
        assertEquals("720", saved.get("width"));
        assertEquals("720", saved.get("height"));
        // the box's part of the picture, scaled to the export size
        String cut = String.format(Locale.ROOT, "crop=%d:%d:%d:%d,", (int) box.width(), (int) box.height(), (int) box.left,
                (int) box.top);
        assertLooksLike(crop, saved.get("path"), cut + "scale=720:720", "scale=720:720");
    }

    /**
     * Opens the tool from a list of the Tools tab and hands it a one-second 160x120 video through the app's picker
     * callback. The device has an AVC encoder (its codec list) as well as the video's own codecs (HostMedia).
     */
    private static <T extends Activity> T open(int list, int title, Class<T> type) {
        HostMedia.avcEncoder();
        MainActivity main = AppHost.agreeAndOpenMain();
        T tool = AppHost.tool(main, list, title, type);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        AppHost.click(tool, R.id.preview_choice_video);
        Shadows.shadowOf(tool).getNextStartedActivity();
        File video = HostMedia.video(tool.getFilesDir(), "chosen.mp4", 1);
        VideoSelectCallBack.getListener().onSelect(video.getPath());
        AppHost.settle();
        return tool;
    }

    /**
     * Saves, waits until the export has listed its file in Works (one file from the tool's folder), opens the display
     * screen on it, which plays it, and returns ffprobe's fields of its video stream (a one-second video).
     */
    private static Map<String, String> save(Activity tool, int button) {
        AppHost.click(tool, button);
        String worksDir = tool.getIntent().getStringExtra("target_dir");
        AppHost.waitFor(() -> !AppHost.works(worksDir).isEmpty(), 120_000);
        List<WorkDBBean> rows = AppHost.works(worksDir);
        assertEquals(1, rows.size());
        assertTrue(HostMedia.surfaceUp(AppHost.next(tool, VideoDisplayActivity.class)).isPlaying());
        Map<String, String> stream = HostMedia.probe(rows.get(0).getPath(), "v:0");
        stream.put("path", rows.get(0).getPath());
        assertEquals(1.0, Double.parseDouble(stream.get("duration")), 0.15);
        return stream;
    }

    /** The saved video's frames are the chosen video's at the same time under the filter `like` (HostMedia.assertFrames). */
    private static void assertLooksLike(Activity tool, String saved, String like, String unlike) {
        HostMedia.assertFrames(saved, new File(tool.getFilesDir(), "chosen.mp4").getPath(), like, unlike);
    }
}
