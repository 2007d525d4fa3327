package com.garsaza.watermark.host;

import android.view.Surface;

import com.media.MediaHelper;
import com.media.MediaListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in, under Robolectric, for libmedia_lib, the app's native ffmpeg library behind {@link MediaHelper},
 * which can't be had here. The ffmpeg calls hand on to Debian's ffmpeg (a served package that does that work):
 * run() executes the given command line synchronously, reports progress in milliseconds of output (the unit the
 * callers divide by the video's length in ms) from ffmpeg's "time=" lines, and calls onSuccess or onFail (with
 * ffmpeg's log) by its exit code. The soft-decoder calls are a renderer: a plain stand-in that lets the code run
 * on (a handle with no samples and no frames drawn; times pass through).
 */
@Implements(MediaHelper.class)
public class ShadowMediaHelper {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");

    @Implementation
    protected static void __staticInitializer__() {
        // no System.loadLibrary("media_lib")
    }

    @Implementation
    protected static int run(String[] commands, MediaListener listener) {
        List<String> args = new ArrayList<>(Arrays.asList(commands));
        if (args.isEmpty() || !args.get(0).endsWith("ffmpeg")) {
            args.add(0, "ffmpeg");
        }
        args.add(1, "-nostdin");
        StringBuilder log = new StringBuilder();
        int code;
        try {
            Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = r.readLine()) != null) {
                    log.append(line).append('\n');
                    Matcher m = TIME.matcher(line);
                    if (m.find() && listener != null) {
                        long ms = ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60
                                + Long.parseLong(m.group(3))) * 1000L + Long.parseLong(m.group(4)) * 10L;
                        listener.onProgress(ms);
                    }
                }
            }
            code = p.waitFor();
        } catch (IOException e) {
            log.append(e);
            code = -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            code = -1;
        }
        if (listener != null) {
            if (code == 0) {
                listener.onSuccess();
            } else {
                listener.onFail(log.toString());
            }
        }
        return code;
    }

    @Implementation
    protected static int muxing(String videoPath, String audioPath) {
        File out = new File(videoPath + ".mux.mp4");
        int code = run(new String[]{"ffmpeg", "-y", "-i", videoPath, "-i", audioPath, "-map", "0:v:0", "-map", "1:a:0",
                "-c", "copy", "-shortest", out.getPath()}, null);
        return code == 0 && out.renameTo(new File(videoPath)) ? 0 : -1;
    }

    @Implementation
    protected static int replaceCover(String videoPath, String imgPath) {
        File out = new File(videoPath + ".cover.mp4");
        int code = run(new String[]{"ffmpeg", "-y", "-i", videoPath, "-i", imgPath, "-map", "1", "-map", "0", "-c", "copy",
                "-disposition:0", "attached_pic", out.getPath()}, null);
        return code == 0 && out.renameTo(new File(videoPath)) ? 0 : -1;
    }

    @Implementation
    protected static void videoConverter(String videoPath, String outputPath, int cropWidth, int cropHeight,
                                         int qualityRate, MediaListener mediaListener) {
        run(new String[]{"ffmpeg", "-y", "-i", videoPath, "-vf", "scale=" + cropWidth + ":" + cropHeight,
                "-q:v", String.valueOf(Math.max(1, qualityRate)), outputPath}, mediaListener);
    }

    // The soft decoder: a handle and pass-through times, no samples, no frames.
    private static long nextHandle = 1;
    private static final java.util.Map<Long, long[]> DECODERS = new java.util.HashMap<>();

    @Implementation
    protected static synchronized long createDecoder(String pathName, Surface surface, int inputType) {
        long h = nextHandle++;
        DECODERS.put(h, new long[]{0});
        return h;
    }

    private static synchronized void setTime(long instance, long timeUs) {
        long[] t = DECODERS.get(instance);
        if (t != null) {
            t[0] = timeUs;
        }
    }

    private static synchronized long time(long instance) {
        long[] t = DECODERS.get(instance);
        return t == null ? 0 : t[0];
    }

    @Implementation
    protected static void decoderWorldSeekTo(long instance, long timeUs) {
        setTime(instance, timeUs);
    }

    @Implementation
    protected static void decoderSeekTo(long instance, long timeUs) {
        setTime(instance, timeUs);
    }

    @Implementation
    protected static void decoderDecodeByTimeUs(long instance, long timeUs) {
        setTime(instance, timeUs);
    }

    @Implementation
    protected static void decoderDecode(long instance) {
    }

    @Implementation
    protected static synchronized void destroyDecoder(long instance) {
        DECODERS.remove(instance);
    }

    /** The next sample's time, -1 at the end: this stand-in reads no stream, so the end comes at once. */
    @Implementation
    protected static long getSampleTime(long instance) {
        return -1;
    }

    @Implementation
    protected static long decoderPresentTimeUs(long instance) {
        return time(instance);
    }

    @Implementation
    protected static long decoderPresentPutTimeUs(long instance) {
        return time(instance);
    }

    @Implementation
    protected static long decoderTimeFormat(long timeUs, long duration) {
        return duration > 0 ? Math.max(0, Math.min(timeUs, duration)) : Math.max(0, timeUs);
    }
}
