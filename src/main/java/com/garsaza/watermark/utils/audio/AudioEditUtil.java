package com.garsaza.watermark.utils.audio;

import com.garsaza.watermark.utils.audio.bean.Audio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Mixing of 16-bit PCM WAV files of one sample rate and channel count, such as DecodeEngine
 * writes.
 */
public class AudioEditUtil {

    private static final int BLOCK_FRAMES = 4096;

    /**
     * Writes out as the background over delay + foreground + avDur milliseconds, with the
     * foreground starting after delay ms. Samples are scaled by their volumes and clipped; a
     * background that ends early goes on as silence. out takes the format of the foreground.
     */
    public static void mixAudioWithSame(Audio foreground, Audio background, Audio out, int delay, int avDur,
                                        float foregroundVolume, float backgroundVolume) throws IOException {
        mix(foreground, background, out, delay, avDur, foregroundVolume, backgroundVolume);
    }

    /**
     * Writes out as delay ms of silence, the audio scaled by volume, then avDur ms of silence.
     */
    public static void mixAudioPadding(Audio audio, Audio out, int delay, int avDur, float volume) throws IOException {
        mix(audio, null, out, delay, avDur, volume, 0f);
    }

    private static void mix(Audio foreground, Audio background, Audio out, int delay, int avDur,
                            float foregroundVolume, float backgroundVolume) throws IOException {
        int channels = foreground.getChannel();
        int sampleRate = foreground.getSampleRate();
        int frameBytes = channels * 2;
        long foregroundFrames = (new File(foreground.getPath()).length() - AudioEncodeUtil.WAV_HEADER_SIZE) / frameBytes;
        long delayFrames = (long) delay * sampleRate / 1000;
        long totalFrames = delayFrames + foregroundFrames + (long) avDur * sampleRate / 1000;

        InputStream fg = openData(foreground);
        InputStream bg;
        try {
            bg = background == null ? null : openData(background);
        } catch (IOException | RuntimeException e) {
            fg.close();
            throw e;
        }
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out.getPath()))) {
            os.write(AudioEncodeUtil.getWaveHeader(totalFrames * frameBytes, sampleRate, channels, 16));
            byte[] fgBlock = new byte[BLOCK_FRAMES * frameBytes];
            byte[] bgBlock = new byte[BLOCK_FRAMES * frameBytes];
            byte[] outBlock = new byte[BLOCK_FRAMES * frameBytes];
            for (long frame = 0; frame < totalFrames; frame += BLOCK_FRAMES) {
                int frames = (int) Math.min(BLOCK_FRAMES, totalFrames - frame);
                int bytes = frames * frameBytes;
                Arrays.fill(fgBlock, (byte) 0);
                // the foreground covers [delayFrames, delayFrames + foregroundFrames)
                long fgFrom = Math.max(frame, delayFrames);
                long fgTo = Math.min(frame + frames, delayFrames + foregroundFrames);
                if (fgTo > fgFrom) {
                    readFully(fg, fgBlock, (int) (fgFrom - frame) * frameBytes, (int) (fgTo - fgFrom) * frameBytes);
                }
                Arrays.fill(bgBlock, (byte) 0);
                if (bg != null) {
                    readFully(bg, bgBlock, 0, bytes);
                }
                for (int i = 0; i < bytes; i += 2) {
                    float v = sample(fgBlock, i) * foregroundVolume + sample(bgBlock, i) * backgroundVolume;
                    int s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
                    outBlock[i] = (byte) s;
                    outBlock[i + 1] = (byte) (s >> 8);
                }
                os.write(outBlock, 0, bytes);
            }
        } finally {
            fg.close();
            if (bg != null) {
                bg.close();
            }
        }
        out.setSampleRate(sampleRate);
        out.setChannel(channels);
    }

    private static InputStream openData(Audio audio) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(audio.getPath()));
        long skip = AudioEncodeUtil.WAV_HEADER_SIZE;
        while (skip > 0) {
            long skipped = in.skip(skip);
            if (skipped <= 0) {
                break;
            }
            skip -= skipped;
        }
        return in;
    }

    /**
     * Reads up to length bytes; what the stream lacks stays as it was (silence).
     */
    private static void readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            int read = in.read(buffer, offset, length);
            if (read < 0) {
                return;
            }
            offset += read;
            length -= read;
        }
    }

    private static short sample(byte[] block, int at) {
        return (short) ((block[at] & 0xff) | (block[at + 1] << 8));
    }
}
