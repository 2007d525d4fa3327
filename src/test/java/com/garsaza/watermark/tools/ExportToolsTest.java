package com.garsaza.watermark.tools;

import android.Manifest;
import android.app.Activity;
import android.graphics.RectF;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garsaza.watermark.AppHost;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.HostMedia;
import com.garsaza.watermark.MainActivity;
import com.garsaza.watermark.R;
import com.garsaza.watermark.db.DbHelper;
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
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** J33-J35: the tools that render a video again through the export chain, from the Tools tab to Works. */
@RunWith(RobolectricTestRunner.class)
public class ExportToolsTest {

    @Test
    public void mirrorSavesTheFlippedVideoToWorks() {
        MirrorVideoActivity mirror = open(R.id.tool_rv, R.string.home_video_mirror, MirrorVideoActivity.class);
        AppHost.click(mirror, R.id.horizontal_flip_ll);
        Map<String, String> saved = save(mirror, R.id.save_image);
        assertEquals("160", saved.get("width"));
        assertEquals("120", saved.get("height"));
    }

    @Test
    public void rotateByNinetySwapsTheSides() {
        RotateVideoActivity rotate = open(R.id.tool_rv, R.string.home_rotating_video, RotateVideoActivity.class);
        AppHost.click(rotate, R.id.rotate_right_ll);
        Map<String, String> saved = save(rotate, R.id.save_image);
        assertEquals("120", saved.get("width"));
        assertEquals("160", saved.get("height"));
    }

    @Test
    public void cropRatioSetsTheBoxAndTheExportSize() {
        CropVideoActivity2 crop = open(R.id.start_rv, R.string.home_size_clip, CropVideoActivity2.class);
        AppHost.click(crop, R.id.tv_1_1);
        RectF box = ReflectionHelpers.getField(crop, "cropRect");
        assertEquals(box.width(), box.height(), 1f);
        Map<String, String> saved = save(crop, R.id.save_video);
        assertEquals("720", saved.get("width"));
        assertEquals("720", saved.get("height"));
    }

    /**
     * Opens the tool from a list of the Tools tab and hands it a one-second 160x120 video through the app's picker
     * callback. The device has an AVC encoder (its codec list) as well as the video's own codecs (HostMedia).
     */
    private static <T extends Activity> T open(int list, int title, Class<T> type) {
        MediaFormat sizes = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 2, 2);
        sizes.setInteger("max-width", 1920);
        sizes.setInteger("max-height", 1920);
        sizes.setString("alignment", "2x2");
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.device.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(sizes)
                        .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        MainActivity main = AppHost.agreeAndOpenMain();
        AppHost.click(main, R.id.tool_tab);
        card(main.findViewById(list), main.getString(title)).performClick();
        AppHost.settle();
        T tool = AppHost.next(main, type);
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
     * screen on it and returns ffprobe's fields of its video stream (a one-second video).
     */
    private static Map<String, String> save(Activity tool, int button) {
        AppHost.click(tool, button);
        String worksDir = tool.getIntent().getStringExtra("target_dir");
        HostMedia.runUntil(() -> !works(worksDir).isEmpty(), 120_000);
        List<WorkDBBean> rows = works(worksDir);
        assertEquals(1, rows.size());
        // the device's media stack reads the new file
        HostMedia.give(rows.get(0).getPath());
        assertNotNull(AppHost.next(tool, VideoDisplayActivity.class));
        Map<String, String> stream = HostMedia.probe(rows.get(0).getPath(), "v:0");
        assertEquals(1.0, Double.parseDouble(stream.get("duration")), 0.15);
        return stream;
    }

    private static List<WorkDBBean> works(String dir) {
        List<WorkDBBean> rows = DbHelper.getInstance(BaseApplication.instance).searchAll(WorkDBBean.class);
        rows.removeIf(row -> !row.getPath().startsWith(dir));
        return rows;
    }

    /** The list item showing the title, scrolled into view. */
    private static View card(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppHost.settle();
            View item = list.getLayoutManager().findViewByPosition(i);
            if (item != null && shows(item, title)) {
                return item;
            }
        }
        throw new AssertionError("no card " + title);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
