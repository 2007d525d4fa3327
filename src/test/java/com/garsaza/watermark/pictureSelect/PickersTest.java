package com.garsaza.watermark.pictureSelect;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garsaza.watermark.AppHost;
import com.garsaza.watermark.DeviceMediaStore;
import com.garsaza.watermark.MainActivity;
import com.garsaza.watermark.R;
import com.garsaza.watermark.manager.KeepFileLocalManager;
import com.garsaza.watermark.tools.audioExtract.AudioExtractActivity;
import com.garsaza.watermark.tools.removeWatermark.RemoveImageMarkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J26: the pickers the tools open, over the device's media store (the host's part: real small files and their
 * rows, added as the device's scanner would).
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    @Before
    public void mediaStore() {
        DeviceMediaStore.install();
    }

    @Test
    public void videoPickerHandsTheChosenMp4ToTheTool() throws Exception {
        File mp4 = video(dir(Environment.DIRECTORY_MOVIES), "silent.mp4");
        DeviceMediaStore.add(mp4, "video/mp4", 1000);
        MainActivity main = AppHost.agreeAndOpenMain();
        AppHost.click(main, R.id.tool_tab);
        card(main.findViewById(R.id.start_rv), main.getString(R.string.home_audio_extract)).performClick();
        AppHost.settle();
        AudioExtractActivity tool = AppHost.next(main, AudioExtractActivity.class);

        AppHost.click(tool, R.id.preview_choice_video);
        answerPermissions(tool, true);
        MarkVideoSelectActivity picker = AppHost.next(tool, MarkVideoSelectActivity.class);
        RecyclerView grid = loaded(picker.findViewById(R.id.picture_rv), 1);
        grid.getChildAt(0).performClick();
        AppHost.settle();

        // the tool got the path: it checks the video for a sound track, and this one has none
        assertEquals(tool.getString(R.string.text_audio_tips), toast());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void videoPickerRefusesOtherTypes() throws Exception {
        File mov = video(dir(Environment.DIRECTORY_MOVIES), "clip.mov");
        DeviceMediaStore.add(mov, "video/quicktime", 1000);
        List<String> chosen = new ArrayList<>();
        grant(Manifest.permission.READ_MEDIA_VIDEO);
        MarkVideoSelectActivity picker = Robolectric.buildActivity(MarkVideoSelectActivity.class).setup().get();
        VideoSelectCallBack.setListener(chosen::add);
        loaded(picker.findViewById(R.id.picture_rv), 1).getChildAt(0).performClick();
        AppHost.settle();

        assertEquals(picker.getString(R.string.text_mp4_tips), toast());
        assertTrue(chosen.isEmpty());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void refusedStorageShowsThePermissionDialog() {
        MainActivity main = AppHost.agreeAndOpenMain();
        AppHost.click(main, R.id.tool_tab);
        card(main.findViewById(R.id.start_rv), main.getString(R.string.home_audio_extract)).performClick();
        AppHost.settle();
        AudioExtractActivity tool = AppHost.next(main, AudioExtractActivity.class);

        AppHost.click(tool, R.id.preview_choice_video);
        answerPermissions(tool, false);

        TextView title = tool.findViewById(R.id.title_tv);
        assertNotNull(title);
        assertEquals(tool.getString(R.string.message_read_video_error), title.getText().toString());
        assertNull(Shadows.shadowOf(tool).getNextStartedActivity());
    }

    @Test
    public void imagePickerHandsTheChosenImageToTheTool() throws Exception {
        File png = image(dir(Environment.DIRECTORY_PICTURES), "small.png", 64, false);
        DeviceMediaStore.add(png, "image/png", 0);
        MainActivity main = AppHost.agreeAndOpenMain();
        AppHost.click(main, R.id.tool_tab);
        card(main.findViewById(R.id.start_rv), main.getString(R.string.home_phone_image)).performClick();
        AppHost.settle();
        RemoveImageMarkActivity tool = AppHost.next(main, RemoveImageMarkActivity.class);
        grant(Manifest.permission.READ_MEDIA_IMAGES);

        AppHost.click(tool, R.id.preview_choice_picture);
        MarkPictureSelectActivity picker = AppHost.next(tool, MarkPictureSelectActivity.class);
        loaded(picker.findViewById(R.id.picture_rv), 1).getChildAt(0).performClick();
        // the tool's image view draws frame after frame: let time run in steps
        for (int i = 0; i < 50 && !picker.isFinishing(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        // under 2 MB: handed on as it is
        assertEquals(png.getPath(), RemoveImageMarkActivity.getImagePath(tool));
    }

    @Test
    public void imagesOver2MbAreCompressedIntoTheTargetDir() throws Exception {
        File big = image(dir(Environment.DIRECTORY_PICTURES), "big.png", 900, true);
        assertTrue(big.length() > 2 * 1024 * 1024);
        DeviceMediaStore.add(big, "image/png", 0);
        grant(Manifest.permission.READ_MEDIA_IMAGES);
        String target = KeepFileLocalManager.getInstance().findCommonImageDir();
        List<String> chosen = new ArrayList<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarkPictureSelectActivity.class).putExtra("target_dir", target);
        MarkPictureSelectActivity picker = Robolectric.buildActivity(MarkPictureSelectActivity.class, intent).setup().get();
        PictureSelectCallBack.setListener((path, activity) -> chosen.add(path));
        loaded(picker.findViewById(R.id.picture_rv), 1).getChildAt(0).performClick();
        AppHost.waitFor(() -> !chosen.isEmpty(), 10_000);

        File result = new File(chosen.get(0));
        assertEquals(new File(target), result.getParentFile());
        assertTrue(result.length() > 0 && result.length() < big.length());
    }

    private static File dir(String type) {
        File dir = Environment.getExternalStoragePublicDirectory(type);
        dir.mkdirs();
        return dir;
    }

    /** A one-second 64x64 video without sound, made by Debian's ffmpeg. */
    private static File video(File dir, String name) throws Exception {
        File out = new File(dir, name);
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-y", "-f", "lavfi",
                "-i", "testsrc=size=64x64:rate=10:duration=1", "-pix_fmt", "yuv420p", out.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        return out;
    }

    /** A square PNG, plain or of random pixels (which don't compress). */
    private static File image(File dir, String name, int side, boolean noise) throws IOException {
        int[] pixels = new int[side * side];
        Random random = new Random(side);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = noise ? 0xff000000 | random.nextInt() : 0xff3366cc;
        }
        File out = new File(dir, name);
        try (OutputStream stream = new FileOutputStream(out)) {
            Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }

    private static void grant(String... permissions) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The user answers the system's permission request that the activity made. */
    private static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            grant(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        AppHost.settle();
    }

    /** The list once the picker's background load has filled it with count rows. */
    private static RecyclerView loaded(RecyclerView list, int count) {
        AppHost.waitFor(() -> list.getAdapter().getItemCount() >= count, 5000);
        AppHost.settle();
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    private static String toast() {
        AppHost.settle();
        return String.valueOf(((TextView) ShadowToast.getLatestToast().getView()).getText());
    }

    /** The card of a list that shows the text. */
    private static View card(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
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
