package com.garsaza.watermark.tools;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;


import com.garsaza.watermark.AppHost;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.HostMedia;
import com.garsaza.watermark.MainActivity;
import com.garsaza.watermark.R;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.db.bean.WorkDBBean;
import com.garsaza.watermark.dao.WorkDBBeanDao;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.pictureSelect.MarkVideoSelectActivity;
import com.garsaza.watermark.pictureSelect.PictureSelectActivity;
import com.garsaza.watermark.pictureSelect.PictureSelectCallBack;
import com.garsaza.watermark.pictureSelect.VideoSelectCallBack;
import com.garsaza.watermark.player.video.VideoDisplayActivity;
import com.garsaza.watermark.renderer.video.videodrawable.commondrawable.CommonDrawable;
import com.garsaza.watermark.tools.modifymd5.ChangeVideoMD5Utils;
import com.garsaza.watermark.tools.modifymd5.ModifyMD5Activity;
import com.garsaza.watermark.tools.removeWatermark.RemoveVideoMarkActivity;
import com.garsaza.watermark.tools.removeWatermark.view.OverlayView;
import com.garsaza.watermark.tools.replaceCover.ReplaceCoverActivity;
import com.garsaza.watermark.tools.replaceCover.surfaceVideoView.GestureCropSurfaceView;
import com.garsaza.watermark.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The video tools that save a changed copy of the chosen video into the works. */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {

    /** A box drawn over the preview is blurred away with ffmpeg's delogo filter in the saved copy. */
    @Test
    public void drawnBoxIsRemovedFromTheVideo() throws Exception {
        MainActivity main = AppHost.agreeAndOpenMain();
        RemoveVideoMarkActivity tool = AppHost.tool(main, R.id.start_rv, R.string.home_phone_video, RemoveVideoMarkActivity.class);
        File video = choose(tool);
        surface(tool.findViewById(R.id.content_sv));

        // the overlay gets the shown video's place from the first frame, and its default box
        OverlayView overlay = tool.findViewById(R.id.overlay_view);
        HostMedia.runUntil(() -> !box(overlay).isEmpty(), 60_000);
        Rect shown = ReflectionHelpers.getField(overlay, "mThisRect");
        float scale = shown.width() / 160f;
        // the finger drags the top-left corner to video pixel (20,20), then the bottom-right one to (90,80)
        RectF box = box(overlay);
        drag(overlay, box.left, box.top, shown.left + 20 * scale, shown.top + 20 * scale);
        box = box(overlay);
        drag(overlay, box.right, box.bottom, shown.left + 90 * scale, shown.top + 80 * scale);

        AppHost.click(tool, R.id.save_video);
        String saved = savedWork(tool);

        // a frame of each: inside the box the picture changed, well outside it stayed
        int[] in = frame(video.getPath());
        int[] out = frame(saved);
        assertTrue(diff(in, out, 24, 24, 86, 76) > 4 * diff(in, out, 100, 0, 160, 120));
        assertTrue(diff(in, out, 24, 24, 86, 76) > 20);
    }

    /**
     * A picture chosen and cropped to the video's shape is attached as the cover (attached_pic) of the saved copy,
     * whose video CoverMp4Exporter writes with the cover first; its temporary files go.
     */
    @Test
    public void chosenPictureIsCroppedAndAttachedAsTheCover() throws Exception {
        HostMedia.avcEncoder();
        MainActivity main = AppHost.agreeAndOpenMain();
        ReplaceCoverActivity tool = AppHost.tool(main, R.id.tool_rv, R.string.home_change_cover, ReplaceCoverActivity.class);
        File video = choose(tool);
        // the crop view shows the video once its player is ready; the user picks the picture after that
        AppHost.waitFor(() -> ReflectionHelpers.<GestureCropSurfaceView>getField(tool, "mGestureCropVideoView").getDrawable()
                instanceof CommonDrawable, 60_000);

        // a wide picture, red with a green band at each end; the 4:3 crop in the middle leaves only red
        int[] pixels = new int[200 * 60];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 200 < 20 || i % 200 >= 180 ? 0xff00ff00 : 0xffff0000;
        }
        File picture = new File(video.getParentFile(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(pixels, 200, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        AppHost.click(tool, R.id.album_tv);
        assertEquals(PictureSelectActivity.class.getName(),
                Shadows.shadowOf(tool).getNextStartedActivity().getComponent().getClassName());
        PictureSelectCallBack.getListener().onSelect(picture.getPath(), null);
        AppHost.settle();

        AppHost.click(tool, R.id.save_image);
        String saved = savedWork(tool);
        // the exported video, the cover picture and the exporter's caches are gone: the saved copy is all that is left
        assertEquals(1, new File(saved).getParentFile().list().length);
        assertEquals(0, new File(FileUtils.getCacheRootDirectory(tool)).list((dir, name) -> name.startsWith("export_")).length);
        // the video, its sound and, marked as the attached picture, the cover; the cover and the video's first frame
        // have the video's size and are red to their edges
        List<String> streams = Arrays.asList(new String(run("ffprobe", "-show_entries",
                "stream=index,codec_name,width,height:stream_disposition=attached_pic", "-of", "csv=p=0", saved)).trim().split("\n"));
        assertEquals(3, streams.size());
        assertTrue(streams.stream().anyMatch(line -> line.endsWith(",aac,0")));
        for (String kind : new String[]{",mjpeg,160,120,1", ",h264,160,120,0"}) {
            String stream = streams.stream().filter(line -> line.endsWith(kind)).findFirst().get();
            byte[] rgb = run("ffmpeg", "-i", saved, "-map", "0:" + stream.split(",")[0], "-frames:v", "1", "-f", "rawvideo",
                    "-pix_fmt", "rgb24", "-");
            assertEquals(160 * 120 * 3, rgb.length);
            for (int x : new int[]{2, 80, 157}) {
                int at = (160 * 60 + x) * 3;
                assertTrue(kind, (rgb[at] & 0xff) > 200 && (rgb[at + 1] & 0xff) < 60);
            }
        }
    }

    /** The chosen video is copied into the works with text appended, so its MD5 differs. */
    @Test
    public void md5ChangedCopyIsSaved() throws Exception {
        MainActivity main = AppHost.agreeAndOpenMain();
        ModifyMD5Activity tool = AppHost.tool(main, R.id.tool_rv, R.string.home_MD5_modify, ModifyMD5Activity.class);
        File video = choose(tool);
        TextView dst = tool.findViewById(R.id.md5_dst_tv);
        AppHost.waitFor(() -> dst.getText().toString().matches("MD5:[0-9a-f]{32}"), 60_000);

        AppHost.click(tool, R.id.save_image);
        String saved = savedWork(tool);
        String md5 = ChangeVideoMD5Utils.getFileMD5(saved);
        assertEquals("MD5:" + md5, dst.getText().toString());
        assertNotEquals(ChangeVideoMD5Utils.getFileMD5(video), md5);
        byte[] original = Files.readAllBytes(video.toPath());
        byte[] copy = Files.readAllBytes(new File(saved).toPath());
        assertTrue(copy.length > original.length);
        assertTrue(Arrays.equals(original, Arrays.copyOf(copy, original.length)));
    }

    /** Grants access to videos, opens the picker and has it hand back a small real video. */
    private static File choose(Activity tool) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        AppHost.click(tool, R.id.preview_choice_video);
        assertEquals(MarkVideoSelectActivity.class.getName(),
                Shadows.shadowOf(tool).getNextStartedActivity().getComponent().getClassName());
        File video = HostMedia.video(tool.getExternalFilesDir(null), "chosen.mp4", 2);
        VideoSelectCallBack.getListener().onSelect(video.getPath());
        AppHost.settle();
        return video;
    }

    /**
     * The system's part: the surface comes up at the view's size, and it can be drawn on (the host's own holder gives
     * no canvas).
     */
    private static void surface(SurfaceView view) {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(screen);
            }

            @Override
            public Canvas lockHardwareCanvas() {
                return lockCanvas();
            }
        };
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) Shadows.shadowOf(view)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }
        AppHost.settle();
    }

    /** The result screen is opened on the saved video, which is a row of the Works tab's video list in the works folder. */
    private static String savedWork(Activity tool) {
        AppHost.waitFor(() -> Shadows.shadowOf(tool).peekNextStartedActivity() != null, 60_000);
        List<WorkDBBean> rows = DbHelper.getInstance(BaseApplication.instance).searchByUser(UserManager.getInstance().getId(),
                WorkDBBean.class, WorkDBBeanDao.Properties.Type.eq(2));
        assertEquals(1, rows.size());
        String saved = rows.get(0).getPath();
        assertTrue(new File(saved).isFile());
        assertEquals(tool.getIntent().getStringExtra("target_dir"), new File(saved).getParent());
        assertTrue(AppHost.next(tool, VideoDisplayActivity.class) != null);
        return saved;
    }

    private static RectF box(OverlayView overlay) {
        return new RectF(ReflectionHelpers.<RectF>getField(overlay, "mCropViewRect"));
    }

    /** A finger pressed at one point and dragged to another. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 9; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float k = Math.min(i, 8) / 8f;
            MotionEvent event = MotionEvent.obtain(t, t + i * 16L, action, x0 + (x1 - x0) * k, y0 + (y1 - y0) * k, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        AppHost.settle();
    }

    /** The frame at 1 s of a 160x120 video, decoded by ffmpeg to gray levels. */
    private static int[] frame(String path) throws Exception {
        byte[] b = run("ffmpeg", "-ss", "1", "-i", path, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "gray", "-");
        int[] gray = new int[160 * 120];
        for (int i = 0; i < gray.length; i++) {
            gray[i] = b[i] & 0xff;
        }
        return gray;
    }

    /** What Debian's ffmpeg or ffprobe writes to its output with these arguments. */
    private static byte[] run(String program, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(program, "-v", "error"));
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(bytes);
        }
        assertEquals(0, p.waitFor());
        return bytes.toByteArray();
    }

    /** Mean absolute difference of two frames over a rectangle. */
    private static double diff(int[] a, int[] b, int left, int top, int right, int bottom) {
        long sum = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                sum += Math.abs(a[y * 160 + x] - b[y * 160 + x]);
            }
        }
        return sum / (double) ((right - left) * (bottom - top));
    }
}
