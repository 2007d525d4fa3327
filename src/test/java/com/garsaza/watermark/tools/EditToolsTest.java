package com.garsaza.watermark.tools;

import android.Manifest;
import android.app.Activity;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garsaza.watermark.AppHost;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.DeviceMediaStore;
import com.garsaza.watermark.HostMedia;
import com.garsaza.watermark.MainActivity;
import com.garsaza.watermark.R;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.db.bean.WorkDBBean;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.pictureSelect.MarkAudioSelectActivity;
import com.garsaza.watermark.pictureSelect.MarkVideoSelectActivity;
import com.garsaza.watermark.tools.replaceAudio.ReplaceAudioActivity;
import com.garsaza.watermark.player.video.VideoDisplayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J36, J37, J39: the tools that edit a video and save it through the export chain, from the Tools tab. */
@RunWith(RobolectricTestRunner.class)
public class EditToolsTest {

    @Before
    public void mediaStore() {
        DeviceMediaStore.install();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO);
    }

    @Test
    public void replaceAudioKeepsTheVideoAndCutsTheNewSoundToIt() {
        MainActivity main = AppHost.agreeAndOpenMain();
        ReplaceAudioActivity tool = toolWithVideo(main, R.string.home_replace_audio, ReplaceAudioActivity.class, 2);
        // a 3 s mono 22.05 kHz tone, longer than the 2 s video
        File song = new File(dir(Environment.DIRECTORY_MUSIC), "song.m4a");
        HostMedia.ffmpeg("-f", "lavfi", "-i", "sine=frequency=880:sample_rate=22050:duration=3", "-ac", "1", song.getPath());
        HostMedia.give(song.getPath());
        aacCodecs(song);
        DeviceMediaStore.add(song, "audio/mp4", 3000);

        AppHost.click(tool, R.id.select_music);
        MarkAudioSelectActivity picker = AppHost.next(tool, MarkAudioSelectActivity.class);
        RecyclerView list = picker.findViewById(R.id.audio_rv);
        HostMedia.runUntil(() -> list.getChildCount() > 0, 30_000);
        list.getChildAt(0).findViewById(R.id.use).performClick();
        AppHost.settle();
        AppHost.click(tool, R.id.save_audio);

        Map<String, String> video = HostMedia.probe(saved(tool), "v:0");
        Map<String, String> audio = HostMedia.probe(saved(tool), "a:0");
        assertEquals("160", video.get("width"));
        assertEquals(2.0, Double.parseDouble(video.get("duration")), 0.15);
        assertEquals("22050", audio.get("sample_rate"));
        assertEquals("1", audio.get("channels"));
        assertEquals(2.0, Double.parseDouble(audio.get("duration")), 0.15);
    }

    /** Waits for the tool's export to open the result screen; the path of the work it listed. */
    private static String saved(Activity tool) {
        HostMedia.runUntil(() -> !works().isEmpty(), 120_000);
        List<WorkDBBean> works = works();
        assertEquals(1, works.size());
        String path = works.get(0).getPath();
        // the result screen plays it: the device's media stack reads the new file
        HostMedia.give(path);
        AppHost.next(tool, VideoDisplayActivity.class);
        return path;
    }

    /**
     * The device's AAC decoder and encoder for the frames of the audio file (the pass-through codecs hand on the
     * encoded bytes, whose length the app takes for PCM's): each frame decodes to its 1024 samples as ffmpeg decodes
     * them, and those samples encode to that frame again.
     */
    private static void aacCodecs(File audio) {
        File pcmFile = new File(audio.getPath() + ".pcm");
        HostMedia.ffmpeg("-i", audio.getPath(), "-f", "s16le", "-c:a", "pcm_s16le", pcmFile.getPath());
        byte[] pcm;
        try {
            pcm = Files.readAllBytes(pcmFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pcmFile.delete();
        Map<ByteBuffer, byte[]> decoded = new HashMap<>();
        Map<ByteBuffer, byte[]> encoded = new HashMap<>();
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(audio.getPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        extractor.selectTrack(0);
        int frameBytes = 1024 * 2 * extractor.getTrackFormat(0).getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        ByteBuffer sample = ByteBuffer.allocate(1 << 16);
        for (int i = 0, size; (size = extractor.readSampleData(sample, 0)) > 0; i++, extractor.advance()) {
            byte[] frame = new byte[size];
            sample.get(frame);
            byte[] samples = Arrays.copyOfRange(pcm, i * frameBytes, (i + 1) * frameBytes);
            decoded.put(ByteBuffer.wrap(frame), samples);
            encoded.put(ByteBuffer.wrap(samples), frame);
        }
        extractor.release();
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
                (in, out) -> out.put(decoded.containsKey(in) ? ByteBuffer.wrap(decoded.get(in.duplicate())) : in)));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
                (in, out) -> out.put(encoded.containsKey(in) ? ByteBuffer.wrap(encoded.get(in.duplicate())) : in)));
    }

    private static List<WorkDBBean> works() {
        return DbHelper.getInstance(BaseApplication.instance).searchByUser(UserManager.getInstance().getId(), WorkDBBean.class);
    }

    /** Opens the tool from the Tools tab and gives it a seconds-long video through the video picker. */
    private static <T extends Activity> T toolWithVideo(MainActivity main, int name, Class<T> type, int seconds) {
        File video = HostMedia.video(dir(Environment.DIRECTORY_MOVIES), "video.mp4", seconds);
        DeviceMediaStore.add(video, "video/mp4", seconds * 1000L);
        AppHost.click(main, R.id.tool_tab);
        card(main.findViewById(R.id.tool_rv), main.getString(name)).performClick();
        AppHost.settle();
        T tool = AppHost.next(main, type);
        AppHost.click(tool, R.id.preview_choice_video);
        MarkVideoSelectActivity picker = AppHost.next(tool, MarkVideoSelectActivity.class);
        RecyclerView grid = picker.findViewById(R.id.picture_rv);
        HostMedia.runUntil(() -> grid.getChildCount() > 0, 30_000);
        grid.getChildAt(0).performClick();
        AppHost.settle();
        return tool;
    }

    private static File dir(String type) {
        File dir = Environment.getExternalStoragePublicDirectory(type);
        dir.mkdirs();
        return dir;
    }

    /** The card of a list that shows the text (scrolled into view). */
    private static View card(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppHost.settle();
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (shows(item, text)) {
                return item;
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
