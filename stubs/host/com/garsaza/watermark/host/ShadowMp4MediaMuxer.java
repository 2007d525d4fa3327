/*
 * Each shadow method here shares the OUTPUTS map, keyed by the native handle that Robolectric's
 * constructor stores in mNativeObject. The constructor registers the output path. nativeAddTrack
 * and nativeWriteSampleData copy each track's format and samples into that entry, and nativeStop
 * removes the entry and converts it. Unlike a device muxer, which writes samples to the file as
 * they arrive, every sample's bytes stay in memory until stop. The MP4 exists only after stop has
 * run an external ffmpeg process, so a host without ffmpeg keeps Robolectric's bare sample bytes.
 */
package com.garsaza.watermark.host;

import android.media.MediaCodec;
import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in, under Robolectric, for the device's MP4 writer behind MediaMuxer (the device's media stack, which the
 * host doesn't have). Robolectric's own muxer writes the samples' bytes one after another, which is no MP4. This one
 * keeps each track's format (H.264 with its SPS/PPS, AAC with its AudioSpecificConfig) and its samples with their
 * times and flags, and at stop() hands them, in an FLV file (a plain container that carries decode and presentation
 * times), to Debian's ffmpeg, which writes them into the MP4 file unchanged (stream copy). Tracks it can't write so
 * (no SPS/PPS for H.264, another codec) stay as Robolectric's muxer writes them.
 */
@Implements(MediaMuxer.class)
public class ShadowMp4MediaMuxer extends ShadowMediaMuxer {
    private static final Map<Long, Output> OUTPUTS = new ConcurrentHashMap<>();

    @RealObject
    private MediaMuxer muxer;

    private static final class Track {
        final Map<String, Object> format = new java.util.HashMap<>();
        final List<long[]> times = new ArrayList<>(); // presentation time in µs, flags
        final List<byte[]> samples = new ArrayList<>();
    }

    private static final class Output {
        final String path;
        final List<Track> tracks = new ArrayList<>();

        Output(String path) {
            this.path = path;
        }
    }

    @Implementation
    @Override
    protected void __constructor__(String path, int format) throws IOException {
        super.__constructor__(path, format);
        long handle = ReflectionHelpers.getField(muxer, "mNativeObject");
        OUTPUTS.put(handle, new Output(path));
    }

    @Implementation
    protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
        int index = ShadowMediaMuxer.nativeAddTrack(handle, keys, values);
        Output output = OUTPUTS.get(handle);
        if (output != null) {
            Track track = new Track();
            for (int i = 0; i < keys.length; i++) {
                track.format.put(keys[i], values[i] instanceof ByteBuffer ? bytes((ByteBuffer) values[i]) : values[i]);
            }
            output.tracks.add(track);
        }
        return index;
    }

    @Implementation
    protected static void nativeWriteSampleData(long handle, int trackIndex, ByteBuffer buffer, int offset, int size,
                                                long presentationTimeUs, int flags) {
        ShadowMediaMuxer.nativeWriteSampleData(handle, trackIndex, buffer, offset, size, presentationTimeUs, flags);
        Output output = OUTPUTS.get(handle);
        if (output == null) {
            return;
        }
        byte[] data = new byte[size];
        ByteBuffer source = buffer.duplicate();
        source.limit(offset + size).position(offset);
        source.get(data);
        Track track = output.tracks.get(trackIndex);
        synchronized (track) {
            track.times.add(new long[]{presentationTimeUs, flags});
            track.samples.add(data);
        }
    }

    @Implementation
    protected static void nativeStop(long handle) {
        ShadowMediaMuxer.nativeStop(handle);
        Output output = OUTPUTS.remove(handle);
        if (output == null) {
            return;
        }
        File flv = new File(output.path + ".flv");
        File mp4 = new File(output.path + ".mp4");
        try {
            try (OutputStream out = new FileOutputStream(flv)) {
                writeFlv(output.tracks, out);
            }
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-y", "-i", flv.getPath(), "-c", "copy",
                    "-f", "mp4", mp4.getPath()).redirectErrorStream(true).start();
            String log = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) {
                throw new IllegalStateException(log);
            }
            Files.move(mp4.toPath(), Paths.get(output.path), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | IllegalStateException e) {
            System.err.println("ShadowMp4MediaMuxer: " + output.path + " keeps the bare samples: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            flv.delete();
            mp4.delete();
        }
    }

    private static byte[] bytes(ByteBuffer buffer) {
        ByteBuffer b = buffer.duplicate();
        b.rewind();
        byte[] data = new byte[b.remaining()];
        b.get(data);
        return data;
    }

    /** One FLV tag: its decode time in ms, its type (8 audio, 9 video) and body. */
    private static final class Tag {
        final long dtsMs;
        final int type;
        final byte[] body;

        Tag(long dtsMs, int type, byte[] body) {
            this.dtsMs = dtsMs;
            this.type = type;
            this.body = body;
        }
    }

    private static void writeFlv(List<Track> tracks, OutputStream stream) throws IOException {
        // samples come in decode order with presentation times: the n-th smallest time, moved back by the delay
        // that keeps each frame's decode before its showing, is the n-th decode time; all times then move forward
        // by that delay, so that none is negative
        long delay = 0;
        for (Track track : tracks) {
            List<Long> sorted = sortedTimes(track);
            for (int i = 0; i < sorted.size(); i++) {
                delay = Math.max(delay, sorted.get(i) - track.times.get(i)[0]);
            }
        }
        List<Tag> tags = new ArrayList<>();
        boolean audio = false;
        boolean video = false;
        for (Track track : tracks) {
            String mime = String.valueOf(track.format.get("mime"));
            List<Long> sorted = sortedTimes(track);
            if (mime.equals("video/avc")) {
                video = true;
                byte[] sps = null;
                byte[] pps = null;
                List<byte[]> config = new ArrayList<>();
                for (String key : new String[]{"csd-0", "csd-1"}) {
                    if (track.format.get(key) instanceof byte[]) {
                        config.addAll(nals((byte[]) track.format.get(key)));
                    }
                }
                for (byte[] sample : track.samples) {
                    config.addAll(nals(sample));
                }
                for (byte[] nal : config) {
                    if ((nal[0] & 0x1f) == 7 && sps == null) {
                        sps = nal;
                    } else if ((nal[0] & 0x1f) == 8 && pps == null) {
                        pps = nal;
                    }
                }
                if (sps == null || pps == null) {
                    throw new IllegalStateException("no SPS/PPS for the H.264 track");
                }
                ByteArrayOutputStream header = new ByteArrayOutputStream();
                DataOutputStream h = new DataOutputStream(header);
                h.write(new byte[]{0x17, 0, 0, 0, 0, 1, sps[1], sps[2], sps[3], (byte) 0xff, (byte) 0xe1});
                h.writeShort(sps.length);
                h.write(sps);
                h.write(1);
                h.writeShort(pps.length);
                h.write(pps);
                tags.add(new Tag(0, 9, header.toByteArray()));
                for (int i = 0; i < track.samples.size(); i++) {
                    long[] time = track.times.get(i);
                    if ((time[1] & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        continue;
                    }
                    long dts = sorted.get(i) / 1000;
                    int cts = (int) ((time[0] + delay) / 1000 - dts);
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    DataOutputStream b = new DataOutputStream(body);
                    b.write((time[1] & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? 0x17 : 0x27);
                    b.write(1);
                    b.write(new byte[]{(byte) (cts >> 16), (byte) (cts >> 8), (byte) cts});
                    for (byte[] nal : nals(track.samples.get(i))) {
                        b.writeInt(nal.length);
                        b.write(nal);
                    }
                    tags.add(new Tag(dts, 9, body.toByteArray()));
                }
            } else if (mime.equals("audio/mp4a-latm")) {
                audio = true;
                byte[] config = track.format.get("csd-0") instanceof byte[] ? (byte[]) track.format.get("csd-0") : null;
                if (config == null) {
                    int rate = Arrays.asList(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025,
                            8000).indexOf(((Number) track.format.get("sample-rate")).intValue());
                    int channels = ((Number) track.format.get("channel-count")).intValue();
                    config = new byte[]{(byte) (2 << 3 | rate >> 1), (byte) ((rate & 1) << 7 | channels << 3)};
                }
                byte[] header = new byte[2 + config.length];
                header[0] = (byte) 0xaf;
                System.arraycopy(config, 0, header, 2, config.length);
                tags.add(new Tag(0, 8, header));
                for (int i = 0; i < track.samples.size(); i++) {
                    long[] time = track.times.get(i);
                    byte[] sample = track.samples.get(i);
                    if ((time[1] & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        continue;
                    }
                    // an ADTS header, where the sample has one, isn't part of the raw frame
                    int skip = sample.length > 7 && (sample[0] & 0xff) == 0xff && (sample[1] & 0xf0) == 0xf0
                            ? ((sample[1] & 1) == 1 ? 7 : 9) : 0;
                    byte[] body = new byte[2 + sample.length - skip];
                    body[0] = (byte) 0xaf;
                    body[1] = 1;
                    System.arraycopy(sample, skip, body, 2, sample.length - skip);
                    tags.add(new Tag((time[0] + delay) / 1000, 8, body));
                }
            } else {
                throw new IllegalStateException("unsupported track " + mime);
            }
        }
        tags.sort((a, b) -> Long.compare(a.dtsMs, b.dtsMs));
        DataOutputStream out = new DataOutputStream(stream);
        out.write(new byte[]{'F', 'L', 'V', 1, (byte) ((audio ? 4 : 0) | (video ? 1 : 0))});
        out.writeInt(9);
        out.writeInt(0);
        for (Tag tag : tags) {
            long ts = Math.max(0, tag.dtsMs);
            out.write(tag.type);
            out.write(new byte[]{(byte) (tag.body.length >> 16), (byte) (tag.body.length >> 8), (byte) tag.body.length});
            out.write(new byte[]{(byte) (ts >> 16), (byte) (ts >> 8), (byte) ts, (byte) (ts >> 24), 0, 0, 0});
            out.write(tag.body);
            out.writeInt(11 + tag.body.length);
        }
        out.flush();
    }

    private static List<Long> sortedTimes(Track track) {
        List<Long> sorted = new ArrayList<>();
        for (long[] time : track.times) {
            sorted.add(time[0]);
        }
        Collections.sort(sorted);
        return sorted;
    }

    /** The NAL units of a sample in Annex B (start codes) or with 4-byte lengths, without their prefixes. */
    private static List<byte[]> nals(byte[] s) {
        List<byte[]> list = new ArrayList<>();
        boolean annexB = s.length > 3 && s[0] == 0 && s[1] == 0 && (s[2] == 1 || (s[2] == 0 && s[3] == 1));
        if (!annexB) {
            for (int i = 0; i + 4 <= s.length; ) {
                int length = ByteBuffer.wrap(s, i, 4).getInt();
                if (length <= 0 || i + 4 + length > s.length) {
                    break;
                }
                list.add(Arrays.copyOfRange(s, i + 4, i + 4 + length));
                i += 4 + length;
            }
            return list;
        }
        int start = -1;
        for (int i = 0; i + 3 <= s.length; i++) {
            if (s[i] == 0 && s[i + 1] == 0 && s[i + 2] == 1) {
                if (start >= 0) {
                    int end = i > 0 && s[i - 1] == 0 ? i - 1 : i;
                    list.add(Arrays.copyOfRange(s, start, end));
                }
                start = i + 3;
                i += 2;
            }
        }
        if (start >= 0 && start < s.length) {
            list.add(Arrays.copyOfRange(s, start, s.length));
        }
        return list;
    }
}
