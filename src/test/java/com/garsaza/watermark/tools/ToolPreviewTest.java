/*
 * Opens the mirror tool from the Tools tab, grants video access, and hands a two-second video back
 * through the picker callback. It then checks the preview's shown length and the thumbnail strip,
 * which should have one square cover per second and be wider than the screen by the video's length
 * in pixels. Finally it checks that playing the preview scrolls the strip forward and then back to
 * the start.
 */
package com.garsaza.watermark.tools;

import android.Manifest;
import android.view.View;
import android.widget.TextView;


import com.garsaza.watermark.AppHost;
import com.garsaza.watermark.HostMedia;
import com.garsaza.watermark.MainActivity;
import com.garsaza.watermark.R;
import com.garsaza.watermark.pictureSelect.MarkVideoSelectActivity;
import com.garsaza.watermark.pictureSelect.VideoSelectCallBack;
import com.garsaza.watermark.system.CoverImageInfo;
import com.garsaza.watermark.tools.mirrori.MirrorVideoActivity;
import com.garsaza.watermark.utils.UIUtil;
import com.garsaza.watermark.widget.videoseek.FrameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A tool screen's video preview and thumbnail strip, from the Tools tab. */
@RunWith(RobolectricTestRunner.class)
public class ToolPreviewTest {

    @Test
    public void toolScreenShowsPreviewAndStripOfChosenVideo() {
        MainActivity main = AppHost.agreeAndOpenMain();
        MirrorVideoActivity mirror = AppHost.tool(main, R.id.tool_rv, R.string.home_video_mirror, MirrorVideoActivity.class);

        // the user has allowed access to videos; the picker hands back the chosen video
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        AppHost.click(mirror, R.id.preview_choice_video);
        assertEquals(MarkVideoSelectActivity.class.getName(),
                Shadows.shadowOf(mirror).getNextStartedActivity().getComponent().getClassName());
        File video = HostMedia.video(mirror.getFilesDir(), "chosen.mp4", 2);
        VideoSelectCallBack.getListener().onSelect(video.getPath());

        // the preview player reads the chosen video: its length
        assertEquals("/00:02", ((TextView) mirror.findViewById(R.id.total_duration)).getText().toString());
        // the strip: a square thumbnail for each second of it
        FrameView strip = mirror.findViewById(R.id.frame_view);
        // The covers fill in asynchronously, so this polls for up to 30 s until the list holds
        // both of them.
        HostMedia.runUntil(() -> covers(strip).size() == 2, 30_000);
        // A cover's side is 48 dp converted to pixels; the width and height checks below make each
        // cover square.
        int side = UIUtil.dip2px(mirror, 48.0);
        for (int i = 0; i < 2; i++) {
            // Cover i starts at i seconds of the video: 0 ms for the first and 1000 ms for the
            // second.
            assertEquals(1000L * i, covers(strip).get(i).startTime);
            assertEquals(side, covers(strip).get(i).bitmap.getWidth());
            assertEquals(side, covers(strip).get(i).bitmap.getHeight());
        }
        AppHost.settle();
        // The strip's width is the screen width plus the 2000 ms video times getMsLength; at 0.1
        // per ms, for example, the strip is 200 px wider than the screen.
        assertEquals((int) (2000 * strip.getMsLength()), strip.getWidth() - mirror.getResources().getDisplayMetrics().widthPixels);

        // playing the preview runs the strip along the video to its end, then back to the start
        View stripLayout = mirror.findViewById(R.id.frame_view_layout);
        // A one-element array, so that the lambda can keep the furthest scroll it has seen.
        int[] furthest = {0};
        AppHost.click(mirror, R.id.iv_play);
        // Stops only after the strip has moved forward and then returned to 0, which covers both
        // the run to the end and the reset.
        HostMedia.runUntil(() -> {
            furthest[0] = Math.max(furthest[0], stripLayout.getScrollX());
            return furthest[0] > 0 && stripLayout.getScrollX() == 0;
        }, 60_000);
        // Asks for at least 1900 ms' worth of scroll rather than 2000, because polling may miss
        // the very last position.
        assertTrue(furthest[0] >= (int) (1900 * strip.getMsLength()));
    }

    /**
     * The covers sit in a private field, so they are read by reflection.
     */
    private static List<CoverImageInfo> covers(FrameView strip) {
        return ReflectionHelpers.getField(strip, "mCoverImageInfoList");
    }
}
