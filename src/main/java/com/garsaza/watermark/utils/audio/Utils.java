package com.garsaza.watermark.utils.audio;

import android.media.MediaExtractor;

/**
 * Sample helpers for the audio tools.
 */
public class Utils {

    /**
     * Moves the extractor to its first sample at or after timeUs, so that ranges split at timeUs
     * share no sample. It seeks to the sync sample before timeUs and reads on from there.
     */
    public static void seekToNext(MediaExtractor extractor, long timeUs) {
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        long sampleTime = extractor.getSampleTime();
        while (sampleTime >= 0 && sampleTime < timeUs) {
            extractor.advance();
            sampleTime = extractor.getSampleTime();
        }
    }

    /**
     * Converts PCM between 8-bit (unsigned) and 16-bit (signed, little endian) samples.
     * sourceByteNumber and outputByteNumber are 1 or 2; equal sizes give a copy. For example,
     * 8-bit 0x80 (silence) becomes 16-bit 0x0000, and 0xFF becomes 0x7F00.
     */
    public static byte[] convertByteNumber(int sourceByteNumber, int outputByteNumber, byte[] source) {
        if (sourceByteNumber == outputByteNumber) {
            return source.clone();
        }
        int samples = source.length / sourceByteNumber;
        byte[] output = new byte[samples * outputByteNumber];
        for (int i = 0; i < samples; i++) {
            if (sourceByteNumber == 1) {
                int value = ((source[i] & 0xff) - 128) << 8;
                output[2 * i] = (byte) value;
                output[2 * i + 1] = (byte) (value >> 8);
            } else {
                output[i] = (byte) (source[2 * i + 1] + 128);
            }
        }
        return output;
    }
}
