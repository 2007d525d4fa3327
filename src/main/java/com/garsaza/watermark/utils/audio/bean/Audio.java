/*
 * Holds the path, sample rate and channel count of a WAV file, read from its header by
 * createAudioFromFile; the setters change only these fields, never the file.
 */
package com.garsaza.watermark.utils.audio.bean;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A 16-bit PCM WAV file and its format.
 */
public class Audio {
    private String path;
    private int sampleRate;
    private int channel;

    /**
     * Reads the format from the file's 44-byte RIFF header; throws for anything that is not a
     * 16-bit PCM WAV file.
     */
    public static Audio createAudioFromFile(File file) throws IOException {
        // Only the first 44 bytes are read; readFully throws EOFException for a shorter file.
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[44];
            raf.readFully(header);
            // Checks only the RIFF and WAVE tags and the bits-per-sample byte at offset 34; the
            // fmt fields are expected at their fixed offsets, as AudioEncodeUtil writes them.
            if (header[0] != 'R' || header[1] != 'I' || header[2] != 'F' || header[3] != 'F'
                    || header[8] != 'W' || header[9] != 'A' || header[10] != 'V' || header[11] != 'E'
                    || header[34] != 16) {
                throw new IOException("not a 16-bit wav file: " + file);
            }
            Audio audio = new Audio();
            audio.path = file.getPath();
            // Little-endian fields: channels at offset 22 (2 bytes), sample rate at 24 (4 bytes),
            // so 44 AC 00 00 gives 44100.
            audio.channel = (header[22] & 0xff) | (header[23] & 0xff) << 8;
            audio.sampleRate = (header[24] & 0xff) | (header[25] & 0xff) << 8 | (header[26] & 0xff) << 16 | (header[27] & 0xff) << 24;
            return audio;
        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
