/*
 * Fixed audio export settings: 44100 Hz, 2 bytes per sample and 2 channels, plus file suffixes and
 * a progress maximum of 100.
 */
package com.garsaza.watermark.renderer.export;

public class Constant {
    public static final boolean Debug = true;


    public static boolean isBigEnding = false;//设置pcm文件是大端还是小端模式
    public static final int ExportSampleRate = 44100;
    /**
     * With the rate and channel count, one second of PCM is 44100 × 2 × 2 = 176,400 bytes.
     */
    public static final int ExportByteNumber = 2;
    public static final int ExportChannelNumber = 2;//音频通道数量

    public static final int OneSecond = 1000;//1秒

    public static final String NAME = "AudioEdit";

    public static String SUFFIX_WAV = ".wav";
    public static String SUFFIX_PCM = ".pcm";

    public static final int NormalMaxProgress = 100;
}
