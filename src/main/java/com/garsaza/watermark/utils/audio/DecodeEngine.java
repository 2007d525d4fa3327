/*
 * Decodes the first audio track of a media file with MediaExtractor and MediaCodec and turns each
 * decoded buffer into interleaved stereo. It then runs the samples through Sonic at speed and
 * pitch 1, which only converts the sample rate. A zeroed 44-byte header is reserved in the output
 * file, the 16-bit samples follow, and the real header is written over the start once the byte
 * count is known. The file is then read back through Audio.createAudioFromFile.
 */
package com.garsaza.watermark.utils.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.garsaza.watermark.utils.audio.bean.Audio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Decodes compressed audio files into 16-bit stereo WAV files at a chosen sample rate, so that
 * AudioEditUtil can mix them sample by sample.
 */
public class DecodeEngine {
    private static final String TAG = "DecodeEngine";
    /**
     * Wait for each codec buffer, in microseconds; on a timeout the dequeue returns a negative
     * index and the loop tries again.
     */
    private static final long TIMEOUT_US = 5000;

    public interface DecodeListener {
        void onProgress(int percent);
    }

    private static final DecodeEngine INSTANCE = new DecodeEngine();

    public static DecodeEngine getInstance() {
        return INSTANCE;
    }

    private DecodeEngine() {
    }

    /**
     * Decodes the first audio track of musicFile into waveFile: mono is doubled to stereo, extra
     * channels are dropped, and the rate is converted to sampleRate. maxDurationUs below 0 decodes
     * the whole track, otherwise samples after it are left out. listener may be null. Returns the
     * written file, or null when the track can't be decoded.
     */
    public Audio convertMusicFileToWaveFile(String musicFile, String waveFile, int sampleRate, long maxDurationUs,
                                            DecodeListener listener) {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        // The file is opened with "rw" so the header can be rewritten at offset 0 after the data.
        try (RandomAccessFile out = new RandomAccessFile(waveFile, "rw")) {
            extractor.setDataSource(musicFile);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = trackFormat;
                    break;
                }
            }
            if (format == null) {
                return null;
            }
            // Without a duration, durationUs stays 0 and no progress is reported.
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            // Truncates older content, so a longer earlier file leaves no trailing bytes.
            out.setLength(0);
            out.write(new byte[AudioEncodeUtil.WAV_HEADER_SIZE]);

            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // Channel count 2 because toStereo runs before queueInput. For example, 48000 Hz to
            // 44100 Hz reads about 1.088 input frames per output frame.
            Sonic sonic = new Sonic(format.getInteger(MediaFormat.KEY_SAMPLE_RATE), 2, 1f, 1f, sampleRate);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            long dataLength = 0;
            while (true) {
                if (!inputDone) {
                    int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(inIndex), 0);
                        long time = extractor.getSampleTime();
                        // A negative size means the extractor has run out of samples. A sample
                        // past maxDurationUs ends the input the same way, and the decoder later
                        // flags its last output buffer.
                        if (size < 0 || (maxDurationUs >= 0 && time > maxDurationUs)) {
                            decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(inIndex, 0, size, time, 0);
                            extractor.advance();
                            if (listener != null && durationUs > 0) {
                                // For example, a sample at 30 s of a 120 s track reports 25.
                                listener.onProgress((int) Math.min(100, time * 100 / durationUs));
                            }
                        }
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // The decoder may report its real channel count and rate only here, so the channel
                // count and the Sonic source rate are replaced.
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = decoder.getOutputFormat();
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    sonic = new Sonic(outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE), 2, 1f, 1f, sampleRate);
                } else if (outIndex >= 0) {
                    ByteBuffer pcm = decoder.getOutputBuffer(outIndex);
                    if (info.size > 0 && pcm != null) {
                        // Only the bytes from offset to offset+size are valid; slice starts them
                        // at index 0 for the short view.
                        pcm.position(info.offset);
                        pcm.limit(info.offset + info.size);
                        sonic.queueInput(toStereo(pcm.slice().order(ByteOrder.nativeOrder()).asShortBuffer(), channels));
                        dataLength += writeOutput(sonic, out);
                    }
                    // Every dequeued output buffer is returned, even an empty one, so the codec
                    // keeps buffers to fill.
                    decoder.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            // Drains the samples Sonic held back, then writes the final header over the reserved
            // bytes: 16-bit stereo at sampleRate.
            sonic.queueEndOfStream();
            dataLength += writeOutput(sonic, out);
            out.seek(0);
            out.write(AudioEncodeUtil.getWaveHeader(dataLength, sampleRate, 2, 16));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "decode " + musicFile + " fail: " + e.getMessage());
            return null;
        } finally {
            if (decoder != null) {
                decoder.release();
            }
            extractor.release();
        }
        try {
            // Reads back the header just written; a failure here also returns null.
            return Audio.createAudioFromFile(new File(waveFile));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Stereo input is returned as is. Otherwise each frame keeps its first two channels, or mono
     * is copied to both: L0 L1 becomes L0 L0 L1 L1.
     */
    private static ShortBuffer toStereo(ShortBuffer samples, int channels) {
        if (channels == 2) {
            return samples;
        }
        int frames = samples.remaining() / channels;
        ShortBuffer stereo = ShortBuffer.allocate(frames * 2);
        for (int i = 0; i < frames; i++) {
            short left = samples.get(i * channels);
            short right = channels > 1 ? samples.get(i * channels + 1) : left;
            stereo.put(left).put(right);
        }
        stereo.flip();
        return stereo;
    }

    /**
     * Drains all ready output as little-endian bytes, the WAV byte order, and returns the byte
     * count for the header.
     */
    private static int writeOutput(Sonic sonic, RandomAccessFile out) throws IOException {
        int bytes = sonic.getOutputSize();
        if (bytes == 0) {
            return 0;
        }
        ByteBuffer buffer = ByteBuffer.allocate(bytes).order(ByteOrder.LITTLE_ENDIAN);
        sonic.getOutput(buffer.asShortBuffer());
        out.write(buffer.array(), 0, bytes);
        return bytes;
    }
}
