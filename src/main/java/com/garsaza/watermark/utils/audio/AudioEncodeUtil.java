/*
 * Builds the standard 44-byte RIFF/WAVE header for uncompressed PCM and puts it before raw sample
 * files. convertPcm2Wav takes the header's size fields from the PCM file's length, then copies the
 * samples after it in 8 KB chunks. DecodeEngine also calls getWaveHeader directly, once it has
 * written the data and knows the length. The put helpers write every multi-byte field little
 * endian.
 */
package com.garsaza.watermark.utils.audio;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps raw PCM into WAV files.
 */
public class AudioEncodeUtil {
    private static final String TAG = "AudioEncodeUtil";

    /**
     * Size of the header getWaveHeader builds; DecodeEngine reserves this many bytes before the
     * samples and fills them in last.
     */
    public static final int WAV_HEADER_SIZE = 44;

    /**
     * Writes wavPath as a 44-byte RIFF header followed by the bytes of pcmPath. A failure is
     * logged and leaves whatever was written.
     */
    public static void convertPcm2Wav(String pcmPath, String wavPath, int sampleRate, int channels, int bitNum) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(pcmPath));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(wavPath))) {
            // The header must be written before any sample, so the size comes from the file length
            // rather than from counting the copied bytes.
            long dataLength = new File(pcmPath).length();
            out.write(getWaveHeader(dataLength, sampleRate, channels, bitNum));
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "convertPcm2Wav fail: " + e.getMessage());
        }
    }

    /**
     * The canonical PCM header for dataLength bytes of samples, little endian.
     */
    public static byte[] getWaveHeader(long dataLength, int sampleRate, int channels, int bitNum) {
        // For example, 44100 Hz, 2 channels and 16 bits give 44100*2*16/8 = 176400 bytes per
        // second.
        int byteRate = sampleRate * channels * bitNum / 8;
        byte[] header = new byte[WAV_HEADER_SIZE];
        putAscii(header, 0, "RIFF");
        // The RIFF chunk size counts everything after this field: the 36 remaining header bytes
        // plus the data.
        putInt(header, 4, (int) (dataLength + 36));
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        // A fmt chunk size of 16 and format tag 1 mark plain PCM with no extension fields.
        putInt(header, 16, 16);
        putShort(header, 20, 1);
        putShort(header, 22, channels);
        putInt(header, 24, sampleRate);
        putInt(header, 28, byteRate);
        // Block align is the bytes per frame, for example 4 for 16-bit stereo.
        putShort(header, 32, channels * bitNum / 8);
        putShort(header, 34, bitNum);
        putAscii(header, 36, "data");
        putInt(header, 40, (int) dataLength);
        return header;
    }

    /**
     * Writes only the first four chars as single bytes; every tag passed here is four ASCII chars.
     */
    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Low byte first: 176400 (0x0002B110) is stored as 10 B1 02 00.
     */
    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}
