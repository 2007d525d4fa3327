package com.garsaza.watermark.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in, under Robolectric, for what the device's media framework reads from a media file (the device's media
 * stack, which the host doesn't have). The first time the app opens a file through MediaExtractor,
 * MediaMetadataRetriever or MediaPlayer (by path, file descriptor or content uri), Debian's ffprobe and ffmpeg read
 * it, and the host's media classes get what the device would read from it: the extractor its tracks (real formats
 * with csd, the real encoded samples; ShadowSampleMediaExtractor), the retriever its metadata and every frame, the
 * player its duration, and the video decoder (ShadowSurfaceMediaCodec) the picture of each of its samples, by time.
 * A file is read again when it has changed; one that ffprobe can't read stays unknown.
 */
public final class DeviceMediaFiles {
    /** What the app's source was learned from: the file's path, length and time of change. */
    private static final Map<DataSource, String> LEARNED = new ConcurrentHashMap<>();
    /** What was read from each version of a file (path, length, time of change). */
    private static final Map<String, MediaFile> FILES = new ConcurrentHashMap<>();
    private static final List<VideoStream> VIDEO_STREAMS = new CopyOnWriteArrayList<>();

    /** A video stream as its decoder shows it: each sample's picture, by the sample's time. */
    private static final class VideoStream {
        final Map<Long, byte[]> samples = new HashMap<>();
        final Map<Long, Bitmap> pictures = new HashMap<>();
        /** How many pictures the decoder holds back to hand them out in presentation order (B-frames). */
        final int reorder;

        VideoStream(int reorder) {
            this.reorder = reorder;
        }
    }

    /** A decoded picture and the reorder depth of its stream. */
    public static final class Picture {
        public final Bitmap bitmap;
        public final int reorder;

        Picture(Bitmap bitmap, int reorder) {
            this.bitmap = bitmap;
            this.reorder = reorder;
        }
    }

    private DeviceMediaFiles() {
    }

    /** Forgets what was learned (a new test is a new start of the device's process). */
    static void reset() {
        LEARNED.clear();
        FILES.clear();
        VIDEO_STREAMS.clear();
    }

    /** The app opens a file by path (or a file: uri). */
    public static void open(String path) {
        if (path != null && !path.contains("://")) {
            learn(DataSource.toDataSource(path), path);
        } else if (path != null && path.startsWith("file://")) {
            learn(DataSource.toDataSource(path), Uri.parse(path).getPath());
        }
    }

    /** The app opens a file through a file descriptor, at an offset (only a whole file is read). */
    public static void open(FileDescriptor fd, long offset, long length) {
        if (offset == 0) {
            learn(DataSource.toDataSource(fd, offset, length), pathOf(fd));
        }
    }

    /** The app opens a file through a file: or content: uri. */
    public static void open(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            learn(DataSource.toDataSource(context, uri), uri.getPath());
        } else if ("content".equals(uri.getScheme())) {
            try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r")) {
                learn(DataSource.toDataSource(context, uri), pfd == null ? null : pathOf(pfd.getFileDescriptor()));
            } catch (IOException | RuntimeException e) {
                // not a file the device can read: it stays unknown
            }
        }
    }

    /** The file a descriptor is open on (the host is Linux). */
    private static String pathOf(FileDescriptor fd) {
        try {
            int number = ReflectionHelpers.getField(fd, "fd");
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number)).toString();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The picture the device's decoder makes of an encoded video sample queued at its time: the frame at that time of
     * the stream the sample comes from, or null for a sample of no file the app opened.
     */
    public static Picture picture(byte[] sample, long timeUs) {
        for (VideoStream stream : VIDEO_STREAMS) {
            if (Arrays.equals(stream.samples.get(timeUs), sample)) {
                return new Picture(stream.pictures.get(timeUs), stream.reorder);
            }
        }
        return null;
    }

    private static synchronized void learn(DataSource source, String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return;
        }
        String stamp = file.getPath() + ":" + file.length() + ":" + file.lastModified();
        if (stamp.equals(LEARNED.get(source))) {
            return;
        }
        MediaFile media = FILES.get(stamp);
        if (media == null) {
            try {
                media = read(file.getPath());
            } catch (RuntimeException e) {
                // ffprobe can't read it (not media, or not yet written whole): the device knows no such file
                return;
            }
            FILES.put(stamp, media);
            if (media.video != null) {
                VIDEO_STREAMS.add(media.video);
            }
        }
        for (Map.Entry<Integer, String> entry : media.metadata.entrySet()) {
            ShadowMediaMetadataRetriever.addMetadata(source, entry.getKey(), entry.getValue());
        }
        for (Map.Entry<Long, Bitmap> frame : media.video == null ? Map.<Long, Bitmap>of().entrySet()
                : media.video.pictures.entrySet()) {
            ShadowMediaMetadataRetriever.addFrame(source, frame.getKey(), frame.getValue());
        }
        ShadowSampleMediaExtractor.setTracks(source, media.tracks);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) (media.durationUs / 1000), 0));
        LEARNED.put(source, stamp);
    }

    /** What the device reads from a media file. */
    private static final class MediaFile {
        final List<ShadowSampleMediaExtractor.Track> tracks = new ArrayList<>();
        final Map<Integer, String> metadata = new HashMap<>();
        long durationUs;
        VideoStream video;
    }

    private static MediaFile read(String path) {
        Map<String, String> v = probe(path, "v:0");
        Map<String, String> a = probe(path, "a:0");
        if (v.isEmpty() && a.isEmpty()) {
            throw new IllegalArgumentException("no media: " + path);
        }
        MediaFile media = new MediaFile();
        long durationUs = micros(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                path).trim());
        media.durationUs = durationUs;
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
                media.metadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation);
            }
            media.tracks.add(new ShadowSampleMediaExtractor.Track(format, samples));
            media.metadata.put(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            media.metadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
            media.metadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
            // every frame, decoded by ffmpeg, at its presentation time: the retriever's frames, the decoder's pictures
            media.video = new VideoStream(Integer.parseInt(v.getOrDefault("has_b_frames", "0")));
            for (ShadowSampleMediaExtractor.Sample sample : samples) {
                media.video.samples.put(sample.timeUs, sample.data);
            }
            String[] times = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "frame=pts_time",
                    "-of", "default=nw=1:nk=1", path).trim().split("\\s+");
            IntBuffer pixels = ByteBuffer.wrap(bytes("ffmpeg", "-v", "error", "-i", path, "-map", "0:v:0",
                    "-fps_mode", "passthrough", "-f", "rawvideo", "-pix_fmt", "bgra", "-"))
                    .order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
            for (String time : times) {
                int[] frame = new int[width * height];
                pixels.get(frame);
                media.video.pictures.put(micros(time), Bitmap.createBitmap(frame, width, height, Bitmap.Config.ARGB_8888));
            }
        }
        if (!a.isEmpty()) {
            int sampleRate = Integer.parseInt(a.get("sample_rate"));
            int channels = Integer.parseInt(a.get("channels"));
            List<ShadowSampleMediaExtractor.Sample> samples = samples(path, "a:0", false);
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channels);
            format.setLong(MediaFormat.KEY_DURATION, durationUs);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, 2);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxSize(samples));
            format.setByteBuffer("csd-0", ByteBuffer.wrap(audioSpecificConfig(sampleRate, channels)));
            media.tracks.add(new ShadowSampleMediaExtractor.Track(format, samples));
            media.metadata.put(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        media.metadata.put(MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationUs / 1000));
        return media;
    }

    /** AAC's sample rates, in the order of their index in an AudioSpecificConfig or an ADTS header. */
    static final List<Integer> AAC_RATES = Arrays.asList(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000);

    /** AAC LC's AudioSpecificConfig: the object type, the sample rate's index, the channels. */
    static byte[] audioSpecificConfig(int sampleRate, int channels) {
        int index = AAC_RATES.indexOf(sampleRate);
        return new byte[]{(byte) (2 << 3 | index >> 1), (byte) ((index & 1) << 7 | channels << 3)};
    }

    /**
     * A stream's packets as the device's extractor hands them out, in decode order: ffprobe's table (time, size, key
     * flag) over the packets' bytes; H.264 gets start codes in place of its 4-byte NAL lengths.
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
            samples.add(new ShadowSampleMediaExtractor.Sample(Math.max(0, micros(f[0])),
                    f[2].startsWith("K") ? MediaExtractor.SAMPLE_FLAG_SYNC : 0, packet));
        }
        return samples;
    }

    private static long micros(String seconds) {
        return Math.round(Double.parseDouble(seconds) * 1_000_000);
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

    /** What a command (Debian's ffmpeg or ffprobe) writes out; it fails when the command fails. */
    public static byte[] bytes(String... command) {
        try {
            Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = p.getInputStream()) {
                in.transferTo(out);
            }
            if (p.waitFor() != 0) {
                throw new IllegalStateException("failed: " + String.join(" ", command));
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
