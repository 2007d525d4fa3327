package com.garsaza.watermark.host;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in, under Robolectric, for the work of the device's decoders and encoders (the device's media stack, which
 * the host doesn't have), as ShadowSurfaceMediaCodec runs them: a video decoder renders the picture of each sample
 * (DeviceMediaFiles) in presentation order, holding back as many pictures as the stream's B-frames need; the AAC
 * decoder and encoder ("audio/mp4a-latm") compute their output from their input with Debian's ffmpeg, which runs
 * beside the codec for as long as a stream goes on (AAC access units to 16-bit PCM at the format's rate and
 * channels; PCM to AAC access units, after a codec-config buffer with the AudioSpecificConfig).
 */
final class DeviceCodecs {
    private DeviceCodecs() {
    }

    /** One output buffer: its bytes, time, flags and, from a video decoder, the picture it renders. */
    static final class Output {
        final byte[] data;
        final long timeUs;
        final int flags;
        final Bitmap picture;

        Output(byte[] data, long timeUs, int flags, Bitmap picture) {
            this.data = data;
            this.timeUs = timeUs;
            this.flags = flags;
            this.picture = picture;
        }
    }

    /** A codec's work: it takes inputs and hands out, in order, the outputs it has made of them. */
    interface Coder {
        /**
         * Takes an input; returns the outputs made so far. An input flagged end of stream brings out all the rest,
         * then an empty output with that flag.
         */
        List<Output> take(byte[] data, long timeUs, int flags);

        /** The outputs made since the last call. */
        List<Output> ready();

        /** Drops the stream so far (a seek). */
        void flush();

        void release();

        /** Sets what the output format has beyond the configured one. */
        void describe(MediaFormat output);
    }

    /** The device's codec for a configured format, or null where Robolectric's pass-through codec does the work. */
    static Coder create(Map<String, Object> format, boolean encoder) {
        String mime = String.valueOf(format.get(MediaFormat.KEY_MIME));
        if (!encoder && mime.startsWith("video/")) {
            return new PictureDecoder();
        }
        if (mime.equals(MediaFormat.MIMETYPE_AUDIO_AAC)) {
            return encoder ? new AacEncoder(format) : new AacDecoder(format);
        }
        return null;
    }

    private static Output end(long timeUs) {
        return new Output(new byte[0], timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM, null);
    }

    /** A video decoder: each sample's picture, handed out in presentation order. */
    private static final class PictureDecoder implements Coder {
        private final TreeMap<Long, Output> held = new TreeMap<>();
        private int reorder;

        @Override
        public synchronized List<Output> take(byte[] data, long timeUs, int flags) {
            List<Output> out = new ArrayList<>();
            if (data.length > 0) {
                DeviceMediaFiles.Picture picture = DeviceMediaFiles.picture(data, timeUs);
                reorder = picture == null ? 0 : picture.reorder;
                held.put(timeUs, new Output(data, timeUs, 0, picture == null ? null : picture.bitmap));
            }
            boolean last = (flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            // the next picture in time is known once more are held than the stream reorders, or at the end
            while (!held.isEmpty() && (last || held.size() > reorder)) {
                out.add(held.pollFirstEntry().getValue());
            }
            if (last) {
                out.add(end(timeUs));
            }
            return out;
        }

        @Override
        public List<Output> ready() {
            return new ArrayList<>();
        }

        @Override
        public synchronized void flush() {
            held.clear();
        }

        @Override
        public void release() {
            flush();
        }

        @Override
        public void describe(MediaFormat output) {
        }
    }

    /** A codec whose work Debian's ffmpeg does, from the stream's first input on. */
    private abstract static class FfmpegCoder implements Coder {
        Ffmpeg ffmpeg;

        /** The outputs in what ffmpeg has written out so far, with more; at the end, all the rest. */
        abstract List<Output> outputs(byte[] more, boolean last);

        @Override
        public synchronized List<Output> ready() {
            return outputs(ffmpeg == null ? new byte[0] : ffmpeg.drain(), false);
        }

        /** The stream's input has ended: its last outputs, then an empty one flagged end of stream. */
        List<Output> finish(long timeUs) {
            List<Output> out = outputs(ffmpeg == null ? new byte[0] : ffmpeg.finish(), true);
            ffmpeg = null;
            out.add(end(timeUs));
            return out;
        }

        @Override
        public synchronized void release() {
            if (ffmpeg != null) {
                ffmpeg.kill();
                ffmpeg = null;
            }
        }
    }

    /** The AAC decoder: each access unit's 1024 samples a channel, at the access unit's time. */
    private static final class AacDecoder extends FfmpegCoder {
        private final int rate;
        private final int channels;
        private final int objectType;
        private final List<Long> times = new ArrayList<>();
        private byte[] pcm = new byte[0];
        private int handed;

        AacDecoder(Map<String, Object> format) {
            rate = ((Number) format.get(MediaFormat.KEY_SAMPLE_RATE)).intValue();
            channels = ((Number) format.get(MediaFormat.KEY_CHANNEL_COUNT)).intValue();
            Object config = format.get("csd-0");
            objectType = config instanceof ByteBuffer ? (((ByteBuffer) config).get(0) & 0xff) >> 3 : 2;
        }

        @Override
        public synchronized List<Output> take(byte[] data, long timeUs, int flags) {
            if (data.length > 0) {
                if (ffmpeg == null) {
                    ffmpeg = new Ffmpeg("-f", "aac", "-i", "pipe:0", "-f", "s16le", "pipe:1");
                }
                times.add(timeUs);
                ffmpeg.write(adts(data));
                // as the device's decoder, it keeps up with its input: ffmpeg's parser holds one unit back
                ffmpeg.await((long) (times.size() - 1) * 1024 * channels * 2);
            }
            return (flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0 ? ready() : finish(timeUs);
        }

        /** The whole frames of PCM decoded so far (at the end, all of it), each at its access unit's time. */
        @Override
        List<Output> outputs(byte[] more, boolean last) {
            pcm = concat(pcm, more);
            int frame = 1024 * channels * 2;
            List<Output> out = new ArrayList<>();
            int at = 0;
            for (; pcm.length - at >= frame || (last && pcm.length > at); at += frame, handed++) {
                long time = handed < times.size() ? times.get(handed)
                        : times.get(times.size() - 1) + (handed - times.size() + 1) * 1024L * 1_000_000 / rate;
                out.add(new Output(Arrays.copyOfRange(pcm, at, Math.min(pcm.length, at + frame)), time, 0, null));
            }
            pcm = Arrays.copyOfRange(pcm, Math.min(at, pcm.length), pcm.length);
            return out;
        }

        /** The access unit with an ADTS header (ffmpeg reads raw AAC so), unless it has one. */
        private byte[] adts(byte[] unit) {
            if (unit.length > 1 && (unit[0] & 0xff) == 0xff && (unit[1] & 0xf0) == 0xf0) {
                return unit;
            }
            int length = unit.length + 7;
            int index = DeviceMediaFiles.AAC_RATES.indexOf(rate);
            byte[] header = {(byte) 0xff, (byte) 0xf1, (byte) ((objectType - 1) << 6 | index << 2 | channels >> 2),
                    (byte) ((channels & 3) << 6 | length >> 11), (byte) (length >> 3), (byte) ((length & 7) << 5 | 0x1f),
                    (byte) 0xfc};
            return concat(header, unit);
        }

        @Override
        public synchronized void flush() {
            release();
            times.clear();
            pcm = new byte[0];
            handed = 0;
        }

        @Override
        public void describe(MediaFormat output) {
            output.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_RAW);
            output.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        }
    }

    /** The AAC (LC) encoder: 16-bit PCM in, access units of 1024 samples a channel out, timed from the first input. */
    private static final class AacEncoder extends FfmpegCoder {
        private final int rate;
        private final int channels;
        private final int bitRate;
        private byte[] adts = new byte[0];
        private long firstTimeUs = -1;
        private int handed;
        private boolean configHanded;

        AacEncoder(Map<String, Object> format) {
            rate = ((Number) format.get(MediaFormat.KEY_SAMPLE_RATE)).intValue();
            channels = ((Number) format.get(MediaFormat.KEY_CHANNEL_COUNT)).intValue();
            Object bits = format.get(MediaFormat.KEY_BIT_RATE);
            bitRate = bits instanceof Number ? ((Number) bits).intValue() : 128000;
        }

        @Override
        public synchronized List<Output> take(byte[] data, long timeUs, int flags) {
            List<Output> out = new ArrayList<>();
            if (!configHanded) {
                out.add(new Output(DeviceMediaFiles.audioSpecificConfig(rate, channels), 0,
                        MediaCodec.BUFFER_FLAG_CODEC_CONFIG, null));
                configHanded = true;
            }
            if (data.length > 0) {
                if (ffmpeg == null) {
                    firstTimeUs = timeUs;
                    ffmpeg = new Ffmpeg("-f", "s16le", "-ar", String.valueOf(rate), "-ac", String.valueOf(channels),
                            "-i", "pipe:0", "-c:a", "aac", "-b:a", String.valueOf(bitRate), "-f", "adts", "pipe:1");
                }
                ffmpeg.write(data);
            }
            out.addAll((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0 ? ready() : finish(timeUs));
            return out;
        }

        /** The whole ADTS frames written so far, without their headers, each 1024 samples after the one before. */
        @Override
        List<Output> outputs(byte[] more, boolean last) {
            adts = concat(adts, more);
            List<Output> out = new ArrayList<>();
            int at = 0;
            while (adts.length - at >= 7) {
                int length = (adts[at + 3] & 3) << 11 | (adts[at + 4] & 0xff) << 3 | (adts[at + 5] & 0xff) >> 5;
                if (adts.length - at < length) {
                    break;
                }
                int header = (adts[at + 1] & 1) == 1 ? 7 : 9;
                out.add(new Output(Arrays.copyOfRange(adts, at + header, at + length),
                        firstTimeUs + handed++ * 1024L * 1_000_000 / rate, 0, null));
                at += length;
            }
            adts = Arrays.copyOfRange(adts, at, adts.length);
            return out;
        }

        @Override
        public synchronized void flush() {
            release();
            adts = new byte[0];
            handed = 0;
        }

        @Override
        public void describe(MediaFormat output) {
            output.setByteBuffer("csd-0", ByteBuffer.wrap(DeviceMediaFiles.audioSpecificConfig(rate, channels)));
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    /**
     * Debian's ffmpeg working on a stream, with no reading ahead: what is written goes in; what it writes out is
     * gathered as it comes.
     */
    private static final class Ffmpeg {
        private final Process process;
        private final Thread reader;
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private long written;
        private boolean ended;

        Ffmpeg(String... args) {
            List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-nostdin", "-probesize", "32",
                    "-analyzeduration", "0"));
            command.addAll(Arrays.asList(args).subList(0, args.length - 1));
            command.addAll(Arrays.asList("-flush_packets", "1", args[args.length - 1]));
            try {
                process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            reader = new Thread(() -> {
                byte[] buffer = new byte[1 << 16];
                try (InputStream in = process.getInputStream()) {
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        synchronized (out) {
                            out.write(buffer, 0, n);
                            written += n;
                            out.notifyAll();
                        }
                    }
                } catch (IOException e) {
                    // killed
                }
                synchronized (out) {
                    ended = true;
                    out.notifyAll();
                }
            }, "ffmpeg codec");
            reader.setDaemon(true);
            reader.start();
        }

        void write(byte[] data) {
            try {
                OutputStream in = process.getOutputStream();
                in.write(data);
                in.flush();
            } catch (IOException e) {
                throw new IllegalStateException("ffmpeg took no more input", e);
            }
        }

        /** Waits, a while at most, until ffmpeg has written out that many bytes in all. */
        void await(long bytes) {
            long end = System.currentTimeMillis() + 2000;
            synchronized (out) {
                for (long left = 2000; written < bytes && !ended && left > 0; left = end - System.currentTimeMillis()) {
                    try {
                        out.wait(left);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }

        /** What ffmpeg has written out since the last call. */
        byte[] drain() {
            synchronized (out) {
                byte[] data = out.toByteArray();
                out.reset();
                return data;
            }
        }

        /** Ends the input; all that ffmpeg writes out from then on. */
        byte[] finish() {
            try {
                process.getOutputStream().close();
                reader.join();
                process.waitFor();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return drain();
        }

        void kill() {
            process.destroyForcibly();
        }
    }
}
