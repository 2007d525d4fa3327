package com.garsaza.watermark;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.garsaza.watermark.host.DeviceMediaFiles;
import com.garsaza.watermark.player.video.VideoPlayerActivity;

import org.robolectric.Shadows;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The device's media, under Robolectric: small real videos made with Debian's ffmpeg, the device's codec list and
 * display, and the system's part in bringing a preview's surface up. What the device's media stack reads from a
 * file the app opens is the host's (stubs/host, DeviceMediaFiles).
 */
public final class HostMedia {
    private HostMedia() {
    }

    /**
     * Makes a seconds-long 160x120, 25 fps H.264 + AAC mp4 in dir with ffmpeg (its default encoding, B-frames and
     * all) of a picture that moves 1.6 pixels a frame. The device's display paces frames at 60 Hz (the players re-post a frame
     * callback every frame): frames come as the clock moves on (settle, runUntil), not inline without end.
     */
    public static File video(File dir, String name, int seconds) {
        File out = new File(dir, name);
        dir.mkdirs();
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=25,scroll=h=0.01", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100",
                "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", "-shortest", out.getPath());
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        return out;
    }

    /** The device's AVC encoder, as its codec list gives it: surface input, up to 1920x1920, High profile. */
    public static void avcEncoder() {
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
    }

    /** The view's surface comes up at the view's size (the system's part): its callbacks hear of it. */
    public static void surfaceUp(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadows.shadowOf(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
    }

    /** The device's compositor hands a video screen's view its surface: the screen's player, which plays from then on. */
    public static MediaPlayer surfaceUp(VideoPlayerActivity screen) {
        TextureView view = screen.findViewById(R.id.content_sv);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 32, 32);
        AppHost.settle();
        return ReflectionHelpers.getField(screen, "mediaPlayer");
    }

    /** Runs the main thread, frames included, until the media work on other threads makes the condition hold. */
    public static void runUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs Debian's ffmpeg; fails the test when it fails. */
    public static void ffmpeg(String... args) {
        List<String> command = new ArrayList<>(List.of("-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        ffmpegLog(command);
    }

    /**
     * Every frame of the saved video, but for black ones at its start (the app's export draws before its decoder is
     * up), is the source's frame at the same time under the ffmpeg filter `like`: each looks more like it (ffmpeg's
     * PSNR) than any saved frame looks like the source's next frame under `like`, or like any frame under `unlike`.
     */
    public static void assertFrames(String saved, String source, String like, String unlike) {
        String black = ffmpegLog(List.of("-i", saved, "-vf", "blackframe=amount=98", "-f", "null", "-"));
        int skip = 0;
        while (black.contains(" frame:" + skip + " pblack")) {
            skip++;
        }
        double same = psnr(saved, source, like, skip, "min");
        double next = psnr(saved, source, like + ",trim=start_frame=1,setpts=PTS-STARTPTS", skip, "max");
        double other = psnr(saved, source, unlike, skip, "max");
        assertTrue(like + ": " + same + " dB, the next frame: " + next + " dB, " + unlike + ": " + other + " dB",
                same > next + 3 && same > other + 3);
    }

    /**
     * ffmpeg's lowest or highest PSNR, in dB, of the saved video's frames (but the first `skip`) against the source's
     * under the filter, in RGB (as the app draws).
     */
    private static double psnr(String saved, String source, String filter, int skip, String which) {
        String log = ffmpegLog(List.of("-i", saved, "-i", source, "-lavfi", "[0:v]format=rgb24,trim=start_frame=" + skip
                + "[a];[1:v]format=rgb24," + filter + ",trim=start_frame=" + skip + "[b];[a][b]psnr=shortest=1", "-f",
                "null", "-"));
        Matcher value = Pattern.compile(which + ":([0-9.]+|inf)").matcher(log);
        assertTrue(log, value.find());
        return value.group(1).equals("inf") ? Double.POSITIVE_INFINITY : Double.parseDouble(value.group(1));
    }

    /** What Debian's ffmpeg logs for the arguments; fails the test when it fails. */
    private static String ffmpegLog(List<String> args) {
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-nostdin"));
        command.addAll(args);
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            String log = new String(p.getInputStream().readAllBytes());
            assertEquals(log, 0, p.waitFor());
            return log;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** ffprobe's fields of one stream of the file ("v:0", "a:0"), e.g. width, duration; empty when it has none. */
    public static Map<String, String> probe(String path, String stream) {
        return DeviceMediaFiles.probe(path, stream);
    }
}
