/*
 * Robolectric tests that drive the app's media pickers end to end. Each test writes small real
 * media files into the public storage folders and registers them with DeviceMediaStore. It then
 * opens a tool or a picker, waits for the picker's list to fill, clicks a row and checks what
 * comes out: a path handed to the tool, a toast or a permission request. Frames are paused before
 * every test, so tests move the UI forward by waiting through HostMedia.runUntil or
 * AppHost.settle, not by expecting layout at once. The helpers at the end build the files, grant
 * or answer permissions, and poll lists and toasts.
 */
package com.garsaza.watermark.pictureSelect;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garsaza.watermark.AppHost;
import com.garsaza.watermark.DeviceMediaStore;
import com.garsaza.watermark.HostMedia;
import com.garsaza.watermark.MainActivity;
import com.garsaza.watermark.R;
import com.garsaza.watermark.manager.KeepFileLocalManager;
import com.garsaza.watermark.renderer.media.MXMAudioPlayerUtils;
import com.garsaza.watermark.tools.audioExtract.AudioExtractActivity;
import com.garsaza.watermark.tools.mirrori.MirrorVideoActivity;
import com.garsaza.watermark.tools.removeWatermark.RemoveImageMarkActivity;
import com.garsaza.watermark.tools.replaceAudio.ReplaceAudioActivity;
import com.garsaza.watermark.tools.replaceCover.ReplaceCoverActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The pickers the tools open, over the device's media store (the host's part: real small files and their
 * rows, added as the device's scanner would).
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    @Before
    public void mediaStore() {
        // Runs before every test, so each DeviceMediaStore.add in a test lands in a freshly
        // installed store.
        DeviceMediaStore.install();
        // the tools' views ask for frame after frame: frames come as time runs, not at once
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void videoPickerHandsTheChosenMp4ToTheTool() {
        File mp4 = video(dir(Environment.DIRECTORY_MOVIES), "silent.mp4");
        DeviceMediaStore.add(mp4, "video/mp4", 1000);
        MainActivity main = AppHost.agreeAndOpenMain();
        // Opened from the Start tab's list, with no permission granted yet, so the click below
        // makes the tool ask for it.
        AudioExtractActivity tool = AppHost.tool(main, R.id.start_rv, R.string.home_audio_extract, AudioExtractActivity.class);

        AppHost.click(tool, R.id.preview_choice_video);
        // The picker is started only once the request is answered with a grant, which is why the
        // next activity is read after this call.
        answerPermissions(tool, true);
        MarkVideoSelectActivity picker = AppHost.next(tool, MarkVideoSelectActivity.class);
        // One row, because silent.mp4 is the only video in the store.
        RecyclerView grid = loaded(picker.findViewById(R.id.picture_rv), 1);
        grid.getChildAt(0).performClick();
        AppHost.settle();

        // the tool got the path: it checks the video for a sound track, and this one has none
        assertTrue(toastShown(tool.getString(R.string.text_audio_tips)));
        // After handing the path back, the picker closes itself.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void damagedVideoPickedInAToolShowsTheFileError() throws IOException {
        File broken = new File(dir(Environment.DIRECTORY_MOVIES), "broken.mp4");
        byte[] junk = new byte[4096];
        // The fixed seed gives the same 4096 bytes on every run.
        new Random(11).nextBytes(junk);
        try (OutputStream stream = new FileOutputStream(broken)) {
            stream.write(junk);
        }
        DeviceMediaStore.add(broken, "video/mp4", 1000);
        // Granted before the tool opens, so the click goes straight to the picker and no request
        // needs answering.
        grant(Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity main = AppHost.agreeAndOpenMain();
        MirrorVideoActivity tool = AppHost.tool(main, R.id.tool_rv, R.string.home_video_mirror, MirrorVideoActivity.class);

        AppHost.click(tool, R.id.preview_choice_video);
        MarkVideoSelectActivity picker = AppHost.next(tool, MarkVideoSelectActivity.class);
        loaded(picker.findViewById(R.id.picture_rv), 1).getChildAt(0).performClick();
        AppHost.settle();

        // the file can't be opened: the tool says so and stays, ready for another choice
        assertTrue(toastShown(tool.getString(R.string.message_select_file_error)));
        assertFalse(tool.isFinishing());
        // The video choice button is still shown, so the user can pick again.
        assertEquals(View.VISIBLE, tool.findViewById(R.id.preview_choice_video).getVisibility());
    }

    @Test
    public void videoPickerRefusesOtherTypes() {
        File mov = video(dir(Environment.DIRECTORY_MOVIES), "clip.mov");
        // The store row says 59 500 ms although the file lasts one second, so the row shows the
        // stored length: 59.5 s rounds up to 60 s, shown as "01:00".
        DeviceMediaStore.add(mov, "video/quicktime", 59_500);
        List<String> chosen = new ArrayList<>();
        grant(Manifest.permission.READ_MEDIA_VIDEO);
        // Built alone, with no tool behind it; the listener set next captures anything the picker
        // would hand on.
        MarkVideoSelectActivity picker = Robolectric.buildActivity(MarkVideoSelectActivity.class).setup().get();
        VideoSelectCallBack.setListener(chosen::add);
        View row = loaded(picker.findViewById(R.id.picture_rv), 1).getChildAt(0);
        // its length, rounded up to whole seconds
        assertEquals("01:00", ((TextView) row.findViewById(R.id.tv_duration)).getText().toString());
        row.performClick();
        AppHost.settle();

        assertTrue(toastShown(picker.getString(R.string.text_mp4_tips)));
        // A .mov file is refused before any path reaches the listener.
        assertTrue(chosen.isEmpty());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void refusedStorageShowsThePermissionDialog() {
        // No permission is granted in this test, so the click leads to a request that is then
        // denied.
        MainActivity main = AppHost.agreeAndOpenMain();
        AudioExtractActivity tool = AppHost.tool(main, R.id.start_rv, R.string.home_audio_extract, AudioExtractActivity.class);

        AppHost.click(tool, R.id.preview_choice_video);
        answerPermissions(tool, false);

        TextView title = tool.findViewById(R.id.title_tv);
        assertNotNull(title);
        assertEquals(tool.getString(R.string.message_read_video_error), title.getText().toString());
        // Drains every activity the tool started; none of them may be the video picker.
        for (Intent started; (started = Shadows.shadowOf(tool).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(started.getComponent()).contains(MarkVideoSelectActivity.class.getName()));
        }
    }

    @Test
    public void imagePickerHandsTheChosenImageToTheTool() throws IOException {
        File png = image(dir(Environment.DIRECTORY_PICTURES), "small.png", 64, false);
        // Images are added with a duration of 0.
        DeviceMediaStore.add(png, "image/png", 0);
        MainActivity main = AppHost.agreeAndOpenMain();
        RemoveImageMarkActivity tool = AppHost.tool(main, R.id.start_rv, R.string.home_phone_image, RemoveImageMarkActivity.class);
        // Granted after the tool opens but before the click, so the picker opens without a
        // request.
        grant(Manifest.permission.READ_MEDIA_IMAGES);

        AppHost.click(tool, R.id.preview_choice_picture);
        MarkPictureSelectActivity picker = AppHost.next(tool, MarkPictureSelectActivity.class);
        loaded(picker.findViewById(R.id.picture_rv), 1).getChildAt(0).performClick();
        // The picker finishing marks the hand-off to the tool as done.
        HostMedia.runUntil(picker::isFinishing, 30_000);

        // under 2 MB: handed on as it is
        assertEquals(png.getPath(), RemoveImageMarkActivity.getImagePath(tool));
    }

    @Test
    public void imagesOver2MbAreCompressedIntoTheTargetDir() throws IOException {
        // 900 x 900 random pixels is 810 000 pixels, about 3.2 MB raw, and random data hardly
        // shrinks as PNG, so the file stays over 2 MiB (2 097 152 bytes).
        File big = image(dir(Environment.DIRECTORY_PICTURES), "big.png", 900, true);
        // Guards the premise: if the PNG came out under the limit, the test would not reach the
        // compression path.
        assertTrue(big.length() > 2 * 1024 * 1024);
        DeviceMediaStore.add(big, "image/png", 0);
        grant(Manifest.permission.READ_MEDIA_IMAGES);
        String target = KeepFileLocalManager.getInstance().findCommonImageDir();
        List<String> chosen = new ArrayList<>();
        // The picker gets the folder for compressed copies through the "target_dir" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarkPictureSelectActivity.class).putExtra("target_dir", target);
        MarkPictureSelectActivity picker = Robolectric.buildActivity(MarkPictureSelectActivity.class, intent).setup().get();
        PictureSelectCallBack.setListener((path, activity) -> chosen.add(path));
        loaded(picker.findViewById(R.id.picture_rv), 1).getChildAt(0).performClick();
        // Allows up to 60 s, longer than the other waits.
        HostMedia.runUntil(() -> !chosen.isEmpty(), 60_000);

        File result = new File(chosen.get(0));
        assertEquals(new File(target), result.getParentFile());
        // The result is a new, smaller file in the target folder, not the original path.
        assertTrue(result.length() > 0 && result.length() < big.length());
    }

    @Test
    public void theAddCellOfPartialAccessAsksForAllPictures() throws IOException {
        DeviceMediaStore.add(image(dir(Environment.DIRECTORY_PICTURES), "chosen.png", 48, false), "image/png", 0);
        // Only partial access to user-chosen media is granted, not READ_MEDIA_IMAGES itself.
        grant(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureSelectActivity.class)
                .putExtra("target_dir", KeepFileLocalManager.getInstance().findCommonImageDir());
        PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class, intent).setup().get();
        // the add cell leads the pictures the user chose
        loaded(picker.findViewById(R.id.picture_rv), 2).getChildAt(0).performClick();
        AppHost.settle();

        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(picker).getLastRequestedPermission();
        assertNotNull(request);
        // Tapping the add cell asks for full image access.
        assertTrue(List.of(request.requestedPermissions).contains(Manifest.permission.READ_MEDIA_IMAGES));
    }

    @Test
    public void pictureFoldersAndChoiceReachTheCoverTool() throws IOException {
        File inPictures = image(dir(Environment.DIRECTORY_PICTURES), "logo.png", 48, false);
        DeviceMediaStore.add(inPictures, "image/png", 0);
        File camera = new File(dir(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        // Two folders hold one picture each: Pictures and DCIM/Camera.
        DeviceMediaStore.add(image(camera, "photo.png", 48, false), "image/png", 0);
        MainActivity main = AppHost.agreeAndOpenMain();
        ReplaceCoverActivity tool = toolWithVideo(main, R.string.home_change_cover, ReplaceCoverActivity.class);
        grant(Manifest.permission.READ_MEDIA_IMAGES);

        AppHost.click(tool, R.id.album_tv);
        // The picker is built from the intent the tool started, and its controller is kept so the
        // test can pause and resume it later.
        ActivityController<PictureSelectActivity> screen = Robolectric.buildActivity(PictureSelectActivity.class,
                Shadows.shadowOf(tool).getNextStartedActivity()).setup();
        PictureSelectActivity picker = screen.get();
        AppHost.settle();
        // Two rows: one picture from each folder.
        RecyclerView grid = loaded(picker.findViewById(R.id.picture_rv), 2);
        // the folder list: all pictures first, then each folder, newest first
        AppHost.click(picker, R.id.select_title);
        // Three entries: the all-pictures entry plus the two folders.
        RecyclerView folders = loaded(picker.findViewById(R.id.folder_rv), 3);
        assertEquals(picker.getString(R.string.camera_roll), folderName(folders, 0));
        assertEquals("Camera", folderName(folders, 1));
        assertEquals("Pictures", folderName(folders, 2));
        // The third entry is the Pictures folder.
        folders.getChildAt(2).performClick();
        AppHost.settle();
        // back from the app's settings, the folders are read again, and the folder list shows the new ones
        picker.findViewById(R.id.go_to_all_permission_tv).performClick();
        File screenshots = new File(dir(Environment.DIRECTORY_PICTURES), "Screenshots");
        screenshots.mkdirs();
        DeviceMediaStore.add(image(screenshots, "shot.png", 48, false), "image/png", 0);
        // Pausing and then resuming stands for coming back from settings, which makes the picker
        // read the folders again.
        screen.pause().resume();
        // read again: the grid shows all pictures
        loaded(grid, 3);
        AppHost.click(picker, R.id.select_title);
        // Four entries now; Screenshots is the newest folder, so it sits right after the
        // all-pictures entry.
        folders = loaded(picker.findViewById(R.id.folder_rv), 4);
        assertEquals("Screenshots", folderName(folders, 1));
        // Index 3 is Pictures again, now that Screenshots comes before it.
        folders.getChildAt(3).performClick();
        AppHost.settle();
        assertEquals("Pictures", ((TextView) picker.findViewById(R.id.title)).getText().toString());
        // The Pictures folder holds only logo.png.
        loaded(grid, 1).getChildAt(0).performClick();
        HostMedia.runUntil(picker::isFinishing, 30_000);

        // The tool keeps the chosen path in a private field, which is read here by reflection.
        assertEquals(inPictures.getPath(), ReflectionHelpers.getField(tool, "imagePath"));
    }

    @Test
    public void audioPickerListsPreviewsAndHandsBackTheChosenTrack() {
        File music = dir(Environment.DIRECTORY_MUSIC);
        File song = audio(music, "song.m4a");
        DeviceMediaStore.add(song, "audio/mp4", 1000);
        // The WAV track is added but not listed, so the list below has a single row.
        DeviceMediaStore.add(audio(music, "voice.wav"), "audio/x-wav", 1000);
        MainActivity main = AppHost.agreeAndOpenMain();
        ReplaceAudioActivity tool = toolWithVideo(main, R.string.home_replace_audio, ReplaceAudioActivity.class);
        grant(Manifest.permission.READ_MEDIA_AUDIO);

        AppHost.click(tool, R.id.select_music);
        MarkAudioSelectActivity picker = AppHost.next(tool, MarkAudioSelectActivity.class);
        // mp3, aac and m4a only
        RecyclerView list = loaded(picker.findViewById(R.id.audio_rv), 1);
        assertEquals("song.m4a", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // Tapping a row's content previews the track through the shared player instance.
        list.getChildAt(0).findViewById(R.id.smContentView).performClick();
        HostMedia.runUntil(() -> MXMAudioPlayerUtils.getInstance().isPlaying(), 30_000);
        assertEquals(song.getPath(), MXMAudioPlayerUtils.getInstance().getAudioPath());

        // The use button hands the track to the tool and closes the picker.
        list.getChildAt(0).findViewById(R.id.use).performClick();
        AppHost.settle();
        assertTrue(picker.isFinishing());
        assertEquals("song.m4a", ((TextView) tool.findViewById(R.id.audio_name_tv)).getText().toString());
    }

    private static File dir(String type) {
        // mkdirs only makes sure the folder exists; it may already be there from an earlier call.
        File dir = Environment.getExternalStoragePublicDirectory(type);
        dir.mkdirs();
        return dir;
    }

    /** A one-second 64x64 video without sound, made by Debian's ffmpeg. */
    private static File video(File dir, String name) {
        File out = new File(dir, name);
        // The lavfi testsrc source makes 64x64 frames at 10 fps for 1 s; with no audio input, the
        // output has no sound track.
        HostMedia.ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x64:rate=10:duration=1", "-pix_fmt", "yuv420p", out.getPath());
        return out;
    }

    /** Opens the tool from the Tools tab and gives it a video through the video picker. */
    private static <T extends Activity> T toolWithVideo(MainActivity main, int name, Class<T> type) {
        // A one-second video made by HostMedia, added as the only video, so the picker list has
        // one row.
        File video = HostMedia.video(dir(Environment.DIRECTORY_MOVIES), "video.mp4", 1);
        DeviceMediaStore.add(video, "video/mp4", 1000);
        grant(Manifest.permission.READ_MEDIA_VIDEO);
        T tool = AppHost.tool(main, R.id.tool_rv, name, type);
        AppHost.click(tool, R.id.preview_choice_video);
        MarkVideoSelectActivity picker = AppHost.next(tool, MarkVideoSelectActivity.class);
        // Picks that row and lets the picker hand the video back before the tool is returned.
        loaded(picker.findViewById(R.id.picture_rv), 1).getChildAt(0).performClick();
        AppHost.settle();
        return tool;
    }

    /** A one-second tone, made by Debian's ffmpeg (the type follows the name). */
    private static File audio(File dir, String name) {
        File out = new File(dir, name);
        // The lavfi sine source gives a 440 Hz tone, 44.1 kHz, 1 s long.
        HostMedia.ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=1", out.getPath());
        return out;
    }

    private static String folderName(RecyclerView folders, int index) {
        // Reads the name label of the row at the given child position.
        return ((TextView) folders.getChildAt(index).findViewById(R.id.folder_name)).getText().toString();
    }

    /** A square PNG, plain or of random pixels (which don't compress). */
    private static File image(File dir, String name, int side, boolean noise) throws IOException {
        int[] pixels = new int[side * side];
        // Seeded with the side, so each size always gives the same pixels.
        Random random = new Random(side);
        for (int i = 0; i < pixels.length; i++) {
            // OR-ing in 0xff000000 forces the alpha to fully opaque; the plain case fills every
            // pixel with one colour.
            pixels[i] = noise ? 0xff000000 | random.nextInt() : 0xff3366cc;
        }
        File out = new File(dir, name);
        try (OutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }

    private static void grant(String... permissions) {
        // Granted on the application, so every activity in the test sees the permission.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The user answers the system's permission request that the activity made. */
    private static void answerPermissions(Activity activity, boolean allow) {
        // Fails at once if the activity made no request.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // One result per requested permission, all granted or all denied.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            // Granted before the callback runs, so any permission check inside it already sees the
            // grant.
            grant(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Lets the activity act on the answer, for example by starting the picker.
        AppHost.settle();
    }

    /** The list once the picker's background load has filled it with count rows. */
    private static RecyclerView loaded(RecyclerView list, int count) {
        // Waits up to 30 s for at least count rows to be laid out.
        HostMedia.runUntil(() -> list.getChildCount() >= count, 30_000);
        // Then requires the adapter to hold exactly count items, so extra rows also fail the test.
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    /** Whether the app shows a toast with the text (its own toast view is a text view, shown from a timer). */
    private static boolean toastShown(String text) {
        try {
            // Polls every toast shown so far, for up to 20 s.
            HostMedia.runUntil(() -> {
                for (Toast toast : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
                    // Only toasts whose view is a text view are compared; their text must match
                    // exactly.
                    if (toast.getView() instanceof TextView && text.contentEquals(((TextView) toast.getView()).getText())) {
                        return true;
                    }
                }
                return false;
            }, 20_000);
            return true;
        } catch (AssertionError timedOut) {
            return false;
        }
    }
}
