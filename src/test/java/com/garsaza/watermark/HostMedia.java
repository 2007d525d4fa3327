package com.garsaza.watermark;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garsaza.watermark.host.ShadowFrameSurfaceTexture;
import com.garsaza.watermark.host.ShadowSampleMediaExtractor;

import org.robolectric.Shadows;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The device's media stack, under Robolectric: a small real video made with Debian's ffmpeg, and the host's media
 * classes given what the device would read from it (Robolectric's own test APIs, nothing more):
 * MediaExtractor its tracks (real formats with csd, the real encoded samples), MediaMetadataRetriever its metadata
 * and every frame decoded by ffmpeg, MediaPlayer its duration, MediaCodec a decoder and an encoder for each mime
 * (Robolectric's pass-through codec: bytes in, the same bytes out; no real decoding).
 */
public final class HostMedia {
    private HostMedia() {
    }

    /** Makes a seconds-long 160x120, 10 fps H.264 + AAC mp4 in dir with ffmpeg and gives it to the host. */
    public static File video(File dir, String name, int seconds) {
        File out = new File(dir, name);
        dir.mkdirs();
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100",
                "-t", String.valueOf(seconds), "-c:v", "libx264", "-g", "5", "-pix_fmt", "yuv420p", "-c:a", "aac",
                "-shortest", out.getPath());
        give(out.getPath());
        return out;
    }

    /**
     * The device's decoder for the video at path (already given to the host): each video sample's picture is its
     * frame (decoded by ffmpeg, which the host's MediaMetadataRetriever holds), and decoders of the stream's type
     * render it. Returns the retriever that holds the frames.
     */
    public static MediaMetadataRetriever decoderPictures(String path) {
        MediaMetadataRetriever frames = new MediaMetadataRetriever();
        frames.setDataSource(path);
        MediaExtractor samples = new MediaExtractor();
        try {
            samples.setDataSource(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        samples.selectTrack(0);
        ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
        for (int size = samples.readSampleData(buffer, 0); size >= 0; size = samples.readSampleData(buffer, 0)) {
            byte[] sample = new byte[size];
            buffer.position(0);
            buffer.get(sample);
            ShadowFrameSurfaceTexture.addPicture(sample, frames.getFrameAtTime(samples.getSampleTime(),
                    MediaMetadataRetriever.OPTION_CLOSEST));
            samples.advance();
        }
        ShadowMediaCodec.addDecoder(samples.getTrackFormat(0).getString("mime"), ShadowFrameSurfaceTexture.DECODER);
        samples.release();
        return frames;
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

    /** Gives the host the real tracks, metadata, frames and duration of the media file at path. */
    public static void give(String path) {
        DataSource source = DataSource.toDataSource(path);
        // the device's display paces frames at 60 Hz (the players re-post a frame callback every frame): frames
        // come as the clock moves on (settle, runUntil), not inline without end
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Map<String, String> v = probe(path, "v:0");
        Map<String, String> a = probe(path, "a:0");
        long durationUs = (long) (Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", path).trim()) * 1_000_000);
        if (!v.isEmpty()) {
            int width = Integer.parseInt(v.get("width"));
            int height = Integer.parseInt(v.get("height"));
            List<ShadowSampleMediaExtractor.Sample> samples = samples(path, "v:0", true);
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
            format.setLong(MediaFormat.KEY_DURATION, durationUs);
            String[] rate = v.get("r_frame_rate").split("/");
            format.setInteger(MediaFormat.KEY_FRAME_RATE, Integer.parseInt(rate[0]) / Integer.parseInt(rate[1]));
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxSize(samples));
            // SPS and PPS, from the stream's first key frame as ffmpeg writes it out in Annex B
            for (byte[] nal : nals(bytes("ffmpeg", "-v", "error", "-i", path, "-map", "0:v:0", "-c", "copy",
                    "-bsf:v", "h264_mp4toannexb", "-frames:v", "1", "-f", "h264", "-"))) {
                int type = nal[4] & 0x1f;
                if (type == 7 || type == 8) {
                    format.setByteBuffer(type == 7 ? "csd-0" : "csd-1", ByteBuffer.wrap(nal));
                }
            }
            String rotation = v.get("TAG:rotate");
            if (rotation != null) {
                format.setInteger(MediaFormat.KEY_ROTATION, Integer.parseInt(rotation));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation);
            }
            ShadowSampleMediaExtractor.addTrack(source, format, samples);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
            // every frame, decoded by ffmpeg, at its presentation time
            String[] times = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "frame=pts_time",
                    "-of", "default=nw=1:nk=1", path).trim().split("\\s+");
            IntBuffer pixels = ByteBuffer.wrap(bytes("ffmpeg", "-v", "error", "-i", path, "-map", "0:v:0", "-f", "rawvideo",
                    "-pix_fmt", "bgra", "-")).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
            for (String time : times) {
                int[] frame = new int[width * height];
                pixels.get(frame);
                ShadowMediaMetadataRetriever.addFrame(source, (long) (Double.parseDouble(time) * 1_000_000),
                        Bitmap.createBitmap(frame, width, height, Bitmap.Config.ARGB_8888));
            }
            codec("video/avc");
        }
        if (!a.isEmpty()) {
            int sampleRate = Integer.parseInt(a.get("sample_rate"));
            int channels = Integer.parseInt(a.get("channels"));
            List<ShadowSampleMediaExtractor.Sample> samples = samples(path, "a:0", false);
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channels);
            format.setLong(MediaFormat.KEY_DURATION, durationUs);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, 2);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxSize(samples));
            // AudioSpecificConfig: AAC LC, the sample rate's index, the channels
            int index = Arrays.asList(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000)
                    .indexOf(sampleRate);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{(byte) (2 << 3 | index >> 1),
                    (byte) ((index & 1) << 7 | channels << 3)}));
            ShadowSampleMediaExtractor.addTrack(source, format, samples);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            codec("audio/mp4a-latm");
        }
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationUs / 1000));
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) (durationUs / 1000), 0));
    }

    /** The view's surface comes up at the view's size (the system's part): its callbacks hear of it. */
    public static void surfaceUp(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadows.shadowOf(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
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
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-nostdin", "-y"));
        command.addAll(Arrays.asList(args));
        run(command.toArray(new String[0]));
    }

    private static void codec(String mime) {
        ShadowMediaCodec.CodecConfig config = new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(mime, config);
        ShadowMediaCodec.addEncoder(mime, config);
    }

    /**
     * A stream's packets as the device's extractor hands them out: ffprobe's table (time, size, key flag) over the
     * packets' bytes; H.264 gets start codes in place of its 4-byte NAL lengths.
     */
    private static List<ShadowSampleMediaExtractor.Sample> samples(String path, String stream, boolean annexB) {
        ByteBuffer data = ByteBuffer.wrap(bytes("ffmpeg", "-v", "error", "-i", path, "-map", "0:" + stream, "-c", "copy",
                "-f", "data", "-"));
        List<ShadowSampleMediaExtractor.Sample> samples = new ArrayList<>();
        for (String line : run("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries",
                "packet=pts_time,size,flags", "-of", "csv=p=0", path).split("\n")) {
            String[] f = line.split(",");
            if (f.length < 3) {
                continue;
            }
            byte[] packet = new byte[Integer.parseInt(f[1])];
            data.get(packet);
            for (int i = 0; annexB && i + 4 <= packet.length; ) {
                int length = ByteBuffer.wrap(packet, i, 4).getInt();
                packet[i] = packet[i + 1] = packet[i + 2] = 0;
                packet[i + 3] = 1;
                i += 4 + length;
            }
            samples.add(new ShadowSampleMediaExtractor.Sample(Math.max(0, (long) (Double.parseDouble(f[0]) * 1_000_000)),
                    f[2].startsWith("K") ? MediaExtractor.SAMPLE_FLAG_SYNC : 0, packet));
        }
        return samples;
    }

    private static int maxSize(List<ShadowSampleMediaExtractor.Sample> samples) {
        int max = 0;
        for (ShadowSampleMediaExtractor.Sample s : samples) {
            max = Math.max(max, s.data.length);
        }
        return max;
    }

    /** ffprobe's fields of one stream of the file ("v:0", "a:0"), e.g. width, duration; empty when it has none. */
    public static Map<String, String> probe(String path, String stream) {
        Map<String, String> values = new HashMap<>();
        for (String line : run("ffprobe", "-v", "error", "-select_streams", stream, "-show_streams", "-of", "default=nw=1",
                path).split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                values.put(line.substring(0, eq), line.substring(eq + 1).trim());
            }
        }
        return values;
    }

    /** The NAL units of an Annex B stream, each given a 4-byte start code. */
    private static List<byte[]> nals(byte[] s) {
        List<byte[]> list = new ArrayList<>();
        int start = -1;
        for (int i = 0; i + 2 <= s.length; i++) {
            boolean code = i + 2 < s.length && s[i] == 0 && s[i + 1] == 0 && s[i + 2] == 1;
            if (code || i + 2 == s.length) {
                if (start >= 0) {
                    int end = code ? (i > 0 && s[i - 1] == 0 ? i - 1 : i) : s.length;
                    byte[] nal = new byte[4 + end - start];
                    nal[3] = 1;
                    System.arraycopy(s, start, nal, 4, end - start);
                    list.add(nal);
                }
                start = i + 3;
                i += 2;
            }
        }
        return list;
    }

    private static String run(String... command) {
        return new String(bytes(command));
    }

    private static byte[] bytes(String... command) {
        try {
            Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = p.getInputStream()) {
                in.transferTo(out);
            }
            if (p.waitFor() != 0) {
                throw new AssertionError("failed: " + String.join(" ", command));
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AssertionError(e);
        }
    }
}
