package com.garsaza.watermark.utils.audio;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * AAC framing helpers: the ADTS header of raw AAC files and the AudioSpecificConfig of MP4
 * tracks.
 */
public class AACUtil {

    private static final int[] SAMPLE_RATES = {
            96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350
    };

    /**
     * Index of sampleRate in the AAC sampling frequency table; 44100 (index 4) when it isn't there.
     */
    private static int getFrequencyIndex(int sampleRate) {
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                return i;
            }
        }
        return 4;
    }

    /**
     * Writes a 7-byte ADTS header (MPEG-4, AAC LC, no CRC) into packet[0..6]; packetLen is the
     * whole frame, header included. For example, a 371-byte payload at 44100 Hz stereo gives
     * FF F1 50 80 2F 5F FC with packetLen 378.
     */
    public static void addADTStoPacket(byte[] packet, int packetLen, int sampleRate, int channelCount) {
        int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        int freqIdx = getFrequencyIndex(sampleRate);
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (channelCount >> 2));
        packet[3] = (byte) (((channelCount & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    /**
     * Makes an extracted AAC track format acceptable to MediaMuxer: a format without csd-0 gets
     * the AudioSpecificConfig built from its profile (LC by default), sample rate and channel
     * count. Other formats are left as they are.
     */
    public static void formatFormatting(MediaFormat format) {
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (!MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime) || format.containsKey("csd-0")) {
            return;
        }
        int profile = format.containsKey(MediaFormat.KEY_AAC_PROFILE)
                ? format.getInteger(MediaFormat.KEY_AAC_PROFILE) : MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        int freqIdx = getFrequencyIndex(format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        byte[] config = new byte[2];
        config[0] = (byte) ((profile << 3) | (freqIdx >> 1));
        config[1] = (byte) (((freqIdx & 1) << 7) | (channelCount << 3));
        format.setByteBuffer("csd-0", ByteBuffer.wrap(config));
    }
}
