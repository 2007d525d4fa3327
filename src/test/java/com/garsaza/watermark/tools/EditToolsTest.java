/*
 * Drives three Tools-tab editors end to end under Robolectric: replace audio, add a picture mark,
 * and clip a range. Each test opens its tool through toolWithVideo, which writes a host-made video
 * into the public Movies folder, registers it in the installed media store and picks it in the
 * video picker. The test then works the tool's controls and waits in saved until the export
 * records exactly one work row and opens the video display screen, and checks the written file
 * with HostMedia.probe. Every screen that is opened passes through shown into a static list, and
 * closeScreens tears that list down after each test.
 */
package com.garsaza.watermark.tools;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.garsaza.watermark.AppHost;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.DeviceMediaStore;
import com.garsaza.watermark.HostMedia;
import com.garsaza.watermark.MainActivity;
import com.garsaza.watermark.R;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.db.bean.WorkDBBean;
import com.garsaza.watermark.host.DeviceMediaFiles;
import com.garsaza.watermark.manager.LocalMusicFileManager;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.pictureSelect.MarkAudioSelectActivity;
import com.garsaza.watermark.pictureSelect.MarkVideoSelectActivity;
import com.garsaza.watermark.pictureSelect.PictureSelectActivity;
import com.garsaza.watermark.tools.addMark.AddMarkActivity;
import com.garsaza.watermark.tools.clipVideoDuration.VideoClippingActivity;
import com.garsaza.watermark.tools.touch.widget.view.SmartView;
import com.garsaza.watermark.tools.video.VideoMarkView;
import com.garsaza.watermark.tools.clipVideoDuration.clipping.DragClippingView;
import com.garsaza.watermark.tools.replaceAudio.ReplaceAudioActivity;
import com.garsaza.watermark.utils.UIUtil;
import com.garsaza.watermark.player.video.VideoDisplayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The tools that edit a video and save it through the export chain, from the Tools tab. */
@RunWith(RobolectricTestRunner.class)
public class EditToolsTest {

    /** The screens this test opened. */
    private static final List<Activity> screens = new ArrayList<>();

    /**
     * The app's process ends after a test: its screens are destroyed, and with them their players, decoders and
     * drawing loops, which would otherwise run on through the next tests.
     */
    @After
    public void closeScreens() {
        // The list holds screens in the order they were opened, so walking it backwards takes
        // pickers and result screens down before the screens that started them; null or already
        // destroyed screens are skipped, so none gets a second destroy.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity screen = screens.get(i);
            if (screen != null && !screen.isDestroyed()) {
                instrumentation.callActivityOnPause(screen);
                instrumentation.callActivityOnStop(screen);
                instrumentation.callActivityOnDestroy(screen);
            }
        }
        // The list is static and outlives the test instance, so it must be emptied here; settle
        // then runs whatever the teardown posted to the looper.
        screens.clear();
        AppHost.settle();
    }

    /**
     * Records the screen for closeScreens and hands it back unchanged, so it can wrap any call
     * that yields an activity.
     */
    private static <T extends Activity> T shown(T screen) {
        screens.add(screen);
        return screen;
    }

    @Before
    public void mediaStore() {
        // Runs before every test, so each one starts with the fake media store installed and
        // video, image and audio reads already granted.
        DeviceMediaStore.install();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO);
    }

    @Test
    public void replaceAudioKeepsTheVideoAndCutsTheNewSoundToIt() {
        MainActivity main = shown(AppHost.agreeAndOpenMain());
        // The last argument is the video's length in seconds, so this tool gets a 2 s clip.
        ReplaceAudioActivity tool = toolWithVideo(main, R.string.home_replace_audio, ReplaceAudioActivity.class, 2);
        // a 3 s mono 22.05 kHz tone, longer than the 2 s video
        File song = new File(dir(Environment.DIRECTORY_MUSIC), "tone.m4a");
        HostMedia.ffmpeg("-f", "lavfi", "-i", "sine=frequency=880:sample_rate=22050:duration=3", "-ac", "1", song.getPath());
        DeviceMediaStore.add(song, "audio/mp4", 3000);
        // the app's list of local music lives for the whole JVM; its observer would hear of the new row in a
        // process of its own
        ReflectionHelpers.setField(LocalMusicFileManager.getInstance(), "isChange", true);

        AppHost.click(tool, R.id.select_music);
        MarkAudioSelectActivity picker = shown(AppHost.next(tool, MarkAudioSelectActivity.class));
        RecyclerView list = picker.findViewById(R.id.audio_rv);
        // The row count must be exactly one showing tone.m4a; only after that is the row's use
        // button pressed.
        HostMedia.runUntil(() -> list.getChildCount() == 1 && AppHost.shows(list.getChildAt(0), "tone.m4a"), 30_000);
        list.getChildAt(0).findViewById(R.id.use).performClick();
        AppHost.settle();
        AppHost.click(tool, R.id.save_audio);

        // The probes check that the video stream keeps its 160 px width and 2 s length, while the
        // sound takes the song's 22050 Hz mono format but ends with the video (2 s, not the song's
        // 3 s).
        String path = saved(tool);
        Map<String, String> video = HostMedia.probe(path, "v:0");
        Map<String, String> audio = HostMedia.probe(path, "a:0");
        assertEquals("160", video.get("width"));
        assertEquals(2.0, Double.parseDouble(video.get("duration")), 0.15);
        assertEquals("22050", audio.get("sample_rate"));
        assertEquals("1", audio.get("channels"));
        assertEquals(2.0, Double.parseDouble(audio.get("duration")), 0.15);
        // the sound is the song's 880 Hz tone, not the video's own 440 Hz
        assertEquals(880, tone(path), 20);
    }

    /** The frequency of the tone in the file's sound, from its zero crossings over a second. */
    private static double tone(String path) {
        // Has ffmpeg decode one second from 0.5 s into mono 16-bit little-endian PCM at 44.1 kHz,
        // read as shorts, so limit() is the sample count.
        ShortBuffer pcm = ByteBuffer.wrap(DeviceMediaFiles.bytes("ffmpeg", "-v", "error", "-ss", "0.5", "-t", "1", "-i", path,
                "-f", "s16le", "-ac", "1", "-ar", "44100", "-")).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        int crossings = 0;
        for (int i = 1; i < pcm.limit(); i++) {
            // A crossing is any sign change between neighbouring samples; a zero sample counts as
            // non-negative.
            if ((pcm.get(i - 1) < 0) != (pcm.get(i) < 0)) {
                crossings++;
            }
        }
        // A sine crosses zero twice per cycle: 1760 crossings over 44100 samples give 1760 / 2 *
        // 44100 / 44100 = 880 Hz. Dividing by the real sample count keeps the rate right if the
        // decode is shorter; with no samples the result is NaN.
        return crossings / 2.0 * 44100 / pcm.limit();
    }

    @Test
    public void addMarkPlacesThePictureAndSavesTheVideo() throws IOException {
        // A solid red 32×32 PNG in the public Pictures folder, registered as image/png with
        // duration 0 so the picture picker can list it.
        File logo = new File(dir(Environment.DIRECTORY_PICTURES), "logo.png");
        try (OutputStream out = new FileOutputStream(logo)) {
            int[] red = new int[32 * 32];
            Arrays.fill(red, Color.RED);
            Bitmap.createBitmap(red, 32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DeviceMediaStore.add(logo, "image/png", 0);
        HostMedia.avcEncoder();
        MainActivity main = shown(AppHost.agreeAndOpenMain());
        AddMarkActivity tool = toolWithVideo(main, R.string.home_add_watermark, AddMarkActivity.class, 2);
        // the preview's surface comes up at the view's size (the system's part)
        SurfaceView screen = tool.findViewById(R.id.content_sv);
        HostMedia.surfaceUp(screen);
        AppHost.settle();
        AppHost.click(tool, R.id.select_image_ll);
        PictureSelectActivity picker = shown(AppHost.next(tool, PictureSelectActivity.class));
        RecyclerView grid = picker.findViewById(R.id.picture_rv);
        HostMedia.runUntil(() -> grid.getChildCount() > 0, 30_000);
        grid.getChildAt(0).performClick();
        // The picker finishes once the picked picture has been handed back to the tool.
        HostMedia.runUntil(picker::isFinishing, 30_000);

        // the picture stands in the middle of the video; a tap selects it, a drag moves it, a pinch scales it
        VideoMarkView marks = ReflectionHelpers.getField(tool, "videoMarkView");
        assertEquals(1, marks.views.size());
        SmartView mark = marks.views.get(0);
        // at is the mark's centre in screen-view coordinates, while startX keeps the centre in
        // drawing coordinates to compare after the drag.
        float[] at = onScreen(marks, mark.getLayoutAttributes().getCenter().getX(), mark.getLayoutAttributes().getCenter().getY());
        float startX = mark.getLayoutAttributes().getCenter().getX();
        // the mark's frame, where a tap hits it, is set when the capture thread first draws it; a tap is a down
        // and an up within 200 ms of the wall clock
        HostMedia.runUntil(() -> !mark.getTouchRect().isEmpty(), 30_000);
        // First a tap (down, then up) selects the mark; then down, a 20 px move right and up drag
        // it, which must raise its centre x.
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        touch(screen, MotionEvent.ACTION_UP, at[0], at[1]);
        touch(screen, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(screen, MotionEvent.ACTION_MOVE, at[0] + 20, at[1]);
        touch(screen, MotionEvent.ACTION_UP, at[0] + 20, at[1]);
        assertTrue(mark.getLayoutAttributes().getCenter().getX() > startX);
        float scale = mark.getLayoutAttributes().getScale().getX();
        // The pinch is centred where the drag left the finger, so both fingers land around the
        // moved mark.
        pinch(screen, at[0] + 20, at[1], 10, 30);
        assertTrue(mark.getLayoutAttributes().getScale().getX() > scale);

        // The export is expected to keep the 160 px width and the 2 s length of the source video.
        AppHost.click(tool, R.id.save_image);
        String path = saved(tool);
        assertEquals("160", HostMedia.probe(path, "v:0").get("width"));
        assertEquals(2.0, Double.parseDouble(HostMedia.probe(path, "v:0").get("duration")), 0.15);
    }

    /** Where a point of the marks' drawing lies on the screen view (the marks map touches into it). */
    private static float[] onScreen(VideoMarkView marks, float x, float y) {
        // marks.matrix maps screen points into the drawing, so its inverse maps a drawing point
        // back; if the matrix cannot be inverted, inverse stays identity and the point comes back
        // unchanged.
        Matrix inverse = new Matrix();
        marks.matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point;
    }

    private static void touch(View view, int action, float x, float y) {
        // Both the down time and the event time are the current uptime, and settle lets posted
        // work run before the next event.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        AppHost.settle();
    }

    /** Two fingers about (x, y) spread from `from` to `to` pixels apart. */
    private static void pinch(View view, float x, float y, float from, float to) {
        // Sequence: first finger down at x - from/2, second pointer (index 1, put into the action
        // by the index shift) down, a move to `to` apart, that pointer up, then the first finger
        // up. With 10 and 30 the fingers go from x±5 to x±15.
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x - from / 2, y);
        view.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, from));
        view.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_MOVE, x, y, to));
        view.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, to));
        touch(view, MotionEvent.ACTION_UP, x - to / 2, y);
    }

    private static MotionEvent twoFingers(long time, int action, float x, float y, float apart) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            // Pointer 0 sits apart/2 left of x and pointer 1 apart/2 right of it, both on row y.
            at[i].x = x + (i == 0 ? -apart : apart) / 2;
            at[i].y = y;
            at[i].pressure = 1;
            at[i].size = 1;
        }
        // The arguments are two pointers, then zero meta and button state, precision 1 on both
        // axes, and zero device, edge flags, source and flags.
        return MotionEvent.obtain(time, time, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void clippingSavesTheDraggedRange() {
        MainActivity main = shown(AppHost.agreeAndOpenMain());
        VideoClippingActivity tool = toolWithVideo(main, R.string.home_clip_duration, VideoClippingActivity.class, 4);
        DragClippingView range = tool.findViewById(R.id.drag_clipping_view);
        // each handle a quarter of the track in: 1 s to 3 s
        int quarter = (((View) range.getParent()).getWidth() - UIUtil.dip2px(tool, 40)) / 4 + 1;
        // The left handle moves right and the right handle moves left; on the 4 s video the start
        // and end must read back within 30 ms of 1000 and 3000.
        drag(range.findViewById(R.id.clipping_left_touch), quarter);
        drag(range.findViewById(R.id.clipping_right_touch), -quarter);
        assertEquals(1000, VideoClippingActivity.getStartTime(tool), 30);
        assertEquals(3000, VideoClippingActivity.getEndTime(tool), 30);
        AppHost.click(tool, R.id.save_image);

        String path = saved(tool);
        // Both streams must last about 2 s. The trim string is formatted with Locale.ROOT so the
        // decimal point is always a dot; a 1000 ms start gives
        // trim=start=1.000,setpts=PTS-STARTPTS.
        assertEquals(2.0, Double.parseDouble(HostMedia.probe(path, "v:0").get("duration")), 0.2);
        assertEquals(2.0, Double.parseDouble(HostMedia.probe(path, "a:0").get("duration")), 0.2);
        HostMedia.assertFrames(path, new File(dir(Environment.DIRECTORY_MOVIES), "video.mp4").getPath(),
                String.format(Locale.ROOT, "trim=start=%.3f,setpts=PTS-STARTPTS", VideoClippingActivity.getStartTime(tool) / 1000.0), "null");
    }

    /** The user drags the view dx pixels sideways. */
    private static void drag(View view, int dx) {
        // Down at (10, 10) in the view's own coordinates, the move 50 ms later and the up 100 ms
        // later, all sharing one down time.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
        AppHost.settle();
    }

    /** Waits for the tool's export to open the result screen; the path of the work it listed. */
    private static String saved(Activity tool) {
        // Waits up to 120 s for any work row of the current user, then demands exactly one. The
        // display screen must be the tool's next started activity, and it is recorded for
        // teardown.
        HostMedia.runUntil(() -> !works().isEmpty(), 120_000);
        List<WorkDBBean> works = works();
        assertEquals(1, works.size());
        String path = works.get(0).getPath();
        assertNotNull(shown(AppHost.next(tool, VideoDisplayActivity.class)));
        return path;
    }

    private static List<WorkDBBean> works() {
        // Reads every work row stored under the logged-in user's id.
        return DbHelper.getInstance(BaseApplication.instance).searchByUser(UserManager.getInstance().getId(), WorkDBBean.class);
    }

    /** Opens the tool from the Tools tab and gives it a seconds-long video through the video picker. */
    private static <T extends Activity> T toolWithVideo(MainActivity main, int name, Class<T> type, int seconds) {
        // The file is always named video.mp4 in Movies; the clipping test reopens that path to
        // compare frames. The store gets the length in milliseconds as a long.
        File video = HostMedia.video(dir(Environment.DIRECTORY_MOVIES), "video.mp4", seconds);
        DeviceMediaStore.add(video, "video/mp4", seconds * 1000L);
        T tool = shown(AppHost.tool(main, R.id.tool_rv, name, type));
        AppHost.click(tool, R.id.preview_choice_video);
        MarkVideoSelectActivity picker = shown(AppHost.next(tool, MarkVideoSelectActivity.class));
        RecyclerView grid = picker.findViewById(R.id.picture_rv);
        HostMedia.runUntil(() -> grid.getChildCount() > 0, 30_000);
        // Picks the first row once the grid has any row.
        grid.getChildAt(0).performClick();
        AppHost.settle();
        return tool;
    }

    private static File dir(String type) {
        // mkdirs' result is ignored, so an existing folder is fine.
        File dir = Environment.getExternalStoragePublicDirectory(type);
        dir.mkdirs();
        return dir;
    }
}
