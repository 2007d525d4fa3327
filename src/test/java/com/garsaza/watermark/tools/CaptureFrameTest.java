package com.garsaza.watermark.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import androidx.recyclerview.widget.RecyclerView;

import com.garsaza.watermark.AppHost;
import com.garsaza.watermark.HostMedia;
import com.garsaza.watermark.MainActivity;
import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.ToolBean;
import com.garsaza.watermark.db.bean.WorkDBBean;
import com.garsaza.watermark.home.adapter.ToolAdapter;
import com.garsaza.watermark.pictureSelect.MarkVideoSelectActivity;
import com.garsaza.watermark.pictureSelect.VideoSelectCallBack;
import com.garsaza.watermark.player.image.ImageDisplayActivity;
import com.garsaza.watermark.system.EXMediaPlayer;
import com.garsaza.watermark.tools.singleFrameCapture.CaptureActivity;
import com.garsaza.watermark.widget.videoseek.FrameView;
import com.garsaza.watermark.widget.videoseek.SeekContentHorizontalScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** The frame at the time picked on the timeline is saved as a JPEG of the video's size, recorded and shown. */
@RunWith(RobolectricTestRunner.class)
public class CaptureFrameTest {

    @Test
    public void frameAtPickedTimeIsSaved() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        MainActivity main = AppHost.agreeAndOpenMain();
        AppHost.click(main, R.id.tool_tab);
        RecyclerView tools = main.findViewById(R.id.tool_rv);
        List<ToolBean> cards = ((ToolAdapter) tools.getAdapter()).getData();
        int card = 0;
        while (!main.getString(R.string.home_frame_capture).equals(cards.get(card).getName())) {
            card++;
        }
        tools.scrollToPosition(card);
        AppHost.settle();
        tools.findViewHolderForAdapterPosition(card).itemView.performClick();
        AppHost.settle();
        CaptureActivity capture = AppHost.next(main, CaptureActivity.class);

        // choose a 3 s 160x120 video: the picker hands its path back through the app's callback
        AppHost.click(capture, R.id.preview_choice_video);
        assertEquals(MarkVideoSelectActivity.class.getName(),
                Shadows.shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
        File video = HostMedia.video(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4", 3);
        VideoSelectCallBack.getListener().onSelect(video.getPath());
        AppHost.settle();

        // pick 1.5 s on the timeline, once its thumbnails have laid it out
        FrameView strip = capture.findViewById(R.id.frame_view);
        SeekContentHorizontalScrollView timeline = capture.findViewById(R.id.frame_view_layout);
        AppHost.waitFor(() -> {
            AppHost.settle();
            return strip.getWidth() > timeline.getWidth() + 1500 * strip.getMsLength();
        }, 30_000);
        timeline.scrollTo(Math.round(1500 * strip.getMsLength()), 0);
        EXMediaPlayer preview = ReflectionHelpers.getField(capture, "exMediaPlayer");
        Object player = ReflectionHelpers.getField(preview, "videoPlaySystem");
        AppHost.waitFor(() -> (long) ReflectionHelpers.getField(player, "position") == 1500, 10_000);
        // the preview's decoder is up, as on the device long before a user can pick a time (the host shows no
        // preview surface to wait for): a capture before that saves an empty, black picture
        AppHost.waitFor(() -> preview.getDrawable() != null && !preview.getDrawable().isRecycled(), 60_000);

        // capture: a JPEG in the works folder, a row, the display screen
        AppHost.click(capture, R.id.save_image);
        assertNotNull(AppHost.next(capture, ImageDisplayActivity.class));
        // the works rows: one, for the file in the works folder
        List<WorkDBBean> rows = AppHost.works(capture.getIntent().getStringExtra("target_dir"));
        assertEquals(1, rows.size());
        String saved = rows.get(0).getPath();
        Bitmap jpeg = BitmapFactory.decodeFile(saved);
        assertEquals(160, jpeg.getWidth());
        assertEquals(120, jpeg.getHeight());
        // of the video's 75 frames (a frame every 40 ms), it is the one at 1.5 s
        MediaMetadataRetriever frames = new MediaMetadataRetriever();
        frames.setDataSource(video.getPath());
        long nearest = -1;
        long best = Long.MAX_VALUE;
        for (long t = 0; t < 3_000_000; t += 40_000) {
            Bitmap frame = frames.getFrameAtTime(t, MediaMetadataRetriever.OPTION_CLOSEST);
            long d = 0;
            for (int i = 0; i < 160 * 120; i += 7) {
                for (int k = 0; k <= 16; k += 8) {
                    d += Math.abs(((jpeg.getPixel(i % 160, i / 160) >> k) & 0xff) - ((frame.getPixel(i % 160, i / 160) >> k) & 0xff));
                }
            }
            if (d < best) {
                best = d;
                nearest = t;
            }
        }
        assertEquals(1_500_000, nearest, 20_000);
    }
}
