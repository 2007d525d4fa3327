/*
 * Stand-in for com.gc.mp4v2demo.MP4v2AudioCodec, a private JNI wrapper (over the mp4v2 library)
 * that was not published. Written in Java from its callers: MP4FileCreate(path, aacProfile,
 * sampleRate, channelCount) opens an .m4a file, writeAudioFrame(frame, size) appends one raw AAC
 * frame (no ADTS header, 1024 samples), and MP4FileClose() finishes the file. The frames go
 * straight into the file's mdat box; at close the moov box (one AAC track, with an esds
 * AudioSpecificConfig built from the profile, rate and channels) is written after them and the
 * mdat size is filled in. android.media.MediaMuxer is not used because Robolectric's muxer writes
 * the bare sample bytes instead of an MP4 file. One file is open at a time, as with the wrapper.
 */
package com.gc.mp4v2demo;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * All state is static and every public method is synchronized, so only one file is built at a time
 * and calls from several threads run one after another. The calls go in order: create, then
 * frames, then close. writeAudioFrame does nothing until MP4FileCreate has opened the stream. An
 * IOException while writing frames is logged and drops the stream, so MP4FileClose then returns at
 * once and the partial file gets no moov box. The frame sizes kept on each write become the stsz
 * table at close, and the total and largest sizes become the bitrates in esds.
 */
public class MP4v2AudioCodec {
    private static final String TAG = "MP4v2AudioCodec";
    private static final int SAMPLES_PER_FRAME = 1024;
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};
    /** Seconds from 1904-01-01 (the MP4 epoch) to 1970-01-01. */
    private static final long MP4_EPOCH_OFFSET = 2082844800L;
    private static final int[] UNITY_MATRIX = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};

    private static String path;
    private static OutputStream out;
    private static long mdatOffset;
    private static long written;
    private static int profile;
    private static int rate;
    private static int channels;
    private static int[] frameSizes = new int[0];
    private static int frameCount;
    private static long dataBytes;
    private static int maxFrameSize;

    private MP4v2AudioCodec() {
    }

    public static synchronized void MP4FileCreate(String filePath, int aacProfile, int sampleRate, int channelCount) {
        closeQuietly();
        path = filePath;
        profile = aacProfile > 0 && aacProfile < 31 ? aacProfile : 2;
        rate = sampleRate;
        channels = channelCount;
        frameSizes = new int[1024];
        frameCount = 0;
        dataBytes = 0;
        maxFrameSize = 0;
        written = 0;
        try {
            out = new BufferedOutputStream(new FileOutputStream(filePath), 64 * 1024);
            byte[] ftyp = box("ftyp", ascii("M4A "), ints(0), ascii("M4A "), ascii("mp42"), ascii("isom"));
            write(ftyp);
            mdatOffset = written;
            // The size is filled in at close.
            write(ints(0));
            write(ascii("mdat"));
        } catch (IOException e) {
            Log.e(TAG, "cannot create " + filePath, e);
            closeQuietly();
        }
    }

    public static synchronized void writeAudioFrame(byte[] frame, int size) {
        if (out == null || size <= 0) {
            return;
        }
        try {
            write(frame, size);
        } catch (IOException e) {
            Log.e(TAG, "cannot write to " + path, e);
            closeQuietly();
            return;
        }
        if (frameCount == frameSizes.length) {
            frameSizes = Arrays.copyOf(frameSizes, frameCount * 2);
        }
        frameSizes[frameCount++] = size;
        dataBytes += size;
        maxFrameSize = Math.max(maxFrameSize, size);
    }

    public static synchronized void MP4FileClose() {
        if (out == null) {
            return;
        }
        try {
            long mdatSize = written - mdatOffset;
            write(moov());
            out.close();
            out = null;
            try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
                file.seek(mdatOffset);
                file.writeInt((int) mdatSize);
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot finish " + path, e);
            closeQuietly();
        }
    }

    private static void closeQuietly() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
                // The file is abandoned anyway.
            }
            out = null;
        }
    }

    private static void write(byte[] bytes) throws IOException {
        write(bytes, bytes.length);
    }

    private static void write(byte[] bytes, int length) throws IOException {
        out.write(bytes, 0, length);
        written += length;
    }

    private static byte[] moov() {
        long mediaDuration = (long) frameCount * SAMPLES_PER_FRAME;
        long movieDuration = rate > 0 ? mediaDuration * 1000 / rate : 0;
        int now = (int) (System.currentTimeMillis() / 1000 + MP4_EPOCH_OFFSET);

        byte[] mvhd = fullBox("mvhd", 0, 0, ints(now, now, 1000, (int) movieDuration, 0x00010000),
                shorts(0x0100, 0), ints(0, 0), ints(UNITY_MATRIX), new byte[24], ints(2));
        byte[] tkhd = fullBox("tkhd", 0, 7, ints(now, now, 1, 0, (int) movieDuration, 0, 0),
                shorts(0, 0, 0x0100, 0), ints(UNITY_MATRIX), ints(0, 0));
        // Language "und", packed as three 5-bit letters.
        byte[] mdhd = fullBox("mdhd", 0, 0, ints(now, now, rate, (int) mediaDuration), shorts(0x55C4, 0));
        byte[] hdlr = fullBox("hdlr", 0, 0, ints(0), ascii("soun"), ints(0, 0, 0),
                "SoundHandler\0".getBytes(StandardCharsets.US_ASCII));
        byte[] smhd = fullBox("smhd", 0, 0, shorts(0, 0));
        byte[] dinf = box("dinf", fullBox("dref", 0, 0, ints(1), fullBox("url ", 0, 1)));
        byte[] stbl = box("stbl", stsd(),
                fullBox("stts", 0, 0, frameCount > 0 ? ints(1, frameCount, SAMPLES_PER_FRAME) : ints(0)),
                fullBox("stsc", 0, 0, frameCount > 0 ? ints(1, 1, frameCount, 1) : ints(0)),
                fullBox("stsz", 0, 0, ints(0, frameCount), ints(Arrays.copyOf(frameSizes, frameCount))),
                fullBox("stco", 0, 0, frameCount > 0 ? ints(1, (int) (mdatOffset + 8)) : ints(0)));
        byte[] minf = box("minf", smhd, dinf, stbl);
        byte[] trak = box("trak", tkhd, box("mdia", mdhd, hdlr, minf));
        return box("moov", mvhd, trak);
    }

    private static byte[] stsd() {
        byte[] asc = audioSpecificConfig();
        long samples = (long) frameCount * SAMPLES_PER_FRAME;
        int avgBitrate = samples > 0 ? (int) (dataBytes * 8 * rate / samples) : 0;
        int maxBitrate = (int) ((long) maxFrameSize * 8 * rate / SAMPLES_PER_FRAME);

        byte[] decoderSpecificInfo = descriptor(0x05, asc);
        // Object type 0x40 is MPEG-4 audio; stream type 5 (audio) with the upstream bit clear and
        // the reserved bit set.
        ByteBuffer config = ByteBuffer.allocate(13);
        config.put((byte) 0x40).put((byte) 0x15);
        config.put((byte) (maxFrameSize >> 16)).put((byte) (maxFrameSize >> 8)).put((byte) maxFrameSize);
        config.putInt(maxBitrate).putInt(avgBitrate);
        byte[] decoderConfig = descriptor(0x04, config.array(), decoderSpecificInfo);
        byte[] slConfig = descriptor(0x06, new byte[]{0x02});
        byte[] esDescriptor = descriptor(0x03, shorts(1), new byte[]{0}, decoderConfig, slConfig);
        byte[] esds = fullBox("esds", 0, 0, esDescriptor);

        int sampleRateField = rate <= 0xFFFF ? rate << 16 : 0;
        byte[] mp4a = box("mp4a", new byte[6], shorts(1), ints(0, 0),
                shorts(channels, 16, 0, 0), ints(sampleRateField), esds);
        return fullBox("stsd", 0, 0, ints(1), mp4a);
    }

    /** ISO 14496-3 AudioSpecificConfig: object type, sampling frequency, channel configuration. */
    private static byte[] audioSpecificConfig() {
        int index = -1;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == rate) {
                index = i;
                break;
            }
        }
        int channelConfig = channels >= 1 && channels <= 7 ? channels : 0;
        long bits;
        int bitCount;
        if (index >= 0) {
            bits = ((long) profile << 11) | ((long) index << 7) | ((long) channelConfig << 3);
            bitCount = 16;
        } else {
            // Escape index 15: the rate follows as 24 bits.
            bits = ((long) profile << 35) | (0xFL << 31) | ((long) (rate & 0xFFFFFF) << 7)
                    | ((long) channelConfig << 3);
            bitCount = 40;
        }
        byte[] result = new byte[bitCount / 8];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (bits >> (bitCount - 8 * (i + 1)));
        }
        return result;
    }

    private static byte[] descriptor(int tag, byte[]... parts) {
        byte[] body = concat(parts);
        // Lengths here stay under 128, so one size byte is enough.
        return concat(new byte[]{(byte) tag, (byte) body.length}, body);
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(ints(body.length + 8), ascii(type), body);
    }

    private static byte[] fullBox(String type, int version, int flags, byte[]... parts) {
        return box(type, concat(ints((version << 24) | flags), concat(parts)));
    }

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        ByteBuffer buffer = ByteBuffer.allocate(length);
        for (byte[] part : parts) {
            buffer.put(part);
        }
        return buffer.array();
    }

    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    private static byte[] shorts(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 2);
        for (int value : values) {
            buffer.putShort((short) value);
        }
        return buffer.array();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
