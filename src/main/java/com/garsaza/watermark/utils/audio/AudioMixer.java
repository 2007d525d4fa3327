/*
 * Mixes one audio file, or two, into a single AAC track. `mix` checks the inputs and picks one of
 * two `mixAudio` overloads. Each overload decodes its sources to PCM files in the app cache
 * through `DecodeEngine` and builds a WAV there with `AudioEditUtil`. `WavToMp4` then encodes that
 * WAV with `MediaCodec` and writes the frames through the static `MP4v2AudioCodec` calls. Those
 * calls carry no file handle, so one conversion must run create, every write, then close, in that
 * order. The cache files have fixed names and are deleted in a `finally` block on every exit.
 */
package com.garsaza.watermark.utils.audio;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;

import com.gc.mp4v2demo.MP4v2AudioCodec;
import com.garsaza.watermark.utils.MediaUtils;
import com.garsaza.watermark.utils.audio.bean.Audio;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.ByteBuffer;

public class AudioMixer {
    private static final String TAG = "AudioMixer";

    /**
     * Encodes track 0 of the WAV as AAC-LC at 96000 bps, keeping the source sample rate and
     * channel count, and writes each encoded frame to `aacOutputPath`. The caller learns of
     * success only by checking whether the output file exists.
     */
    public static void WavToMp4(String wavInputFile, String aacOutputPath) {
        // Used as the `timeoutUs` argument of each dequeue call, so the loop polls for about 100
        // microseconds instead of blocking.
        int bufferDuration = 100;
        MediaExtractor extractor = null;
        MediaCodec encoder = null;
        // Set only while the native file is open, so the catch block closes and deletes a file
        // only when this call created it.
        boolean fileCreated = false;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(wavInputFile);
            // Track 0 is taken as the audio track. A missing duration, channel or rate key throws
            // and lands in the catch block.
            MediaFormat audioFormat = extractor.getTrackFormat(0);
            long duration = audioFormat.getLong(MediaFormat.KEY_DURATION);
            int channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int bitRate = 96000;
            Log.i(TAG, "sourceDuration = " + duration + "sourceSampleRate = " + sampleRate + "channelCount " + channelCount);
            // The native file is opened before the encoder is created, so a failure in encoder
            // setup still reaches the close-and-delete path below.
            MP4v2AudioCodec.MP4FileCreate(aacOutputPath, 2, sampleRate, channelCount);
            fileCreated = true;
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            MediaFormat encoderFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
            encoderFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            encoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            // Gives each input buffer 1 MiB, enough room for a whole sample as `readSampleData`
            // returns it.
            encoderFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 1024);
            encoder.configure(encoderFormat,
                    null,
                    null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            // Selecting the track must happen before the first `readSampleData` in the loop, or
            // the extractor has no track to read from.
            extractor.selectTrack(0);
            MediaCodec.BufferInfo encoderOutputBufferInfo = new MediaCodec.BufferInfo();
            boolean sawEncoderOutputEOS = false;
            boolean sawEncoderInputEOS = false;
            // Each pass offers at most one input sample, then drains every output buffer that is
            // ready.
            while (!sawEncoderOutputEOS) {
                if (!sawEncoderInputEOS) {
                    //填充编码器inBuffer
                    int index = encoder.dequeueInputBuffer(bufferDuration);
                    if (index >= 0) {
                        ByteBuffer buffer = encoder.getInputBuffer(index);
                        int sampleSize = extractor.readSampleData(buffer, 0);
                        // A negative size means the extractor has no samples left. An empty buffer
                        // flagged end-of-stream tells the encoder to flush its remaining frames.
                        if (sampleSize < 0) {
                            encoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            sawEncoderInputEOS = true;
                        } else {
                            // Using the extractor's timestamp keeps the encoded frames in step
                            // with the source timeline.
                            long presentationTimeUs = extractor.getSampleTime();
                            encoder.queueInputBuffer(index, 0, sampleSize, presentationTimeUs, 0);
                        }
                        extractor.advance();
                    }
                }

                //获取编码器outBuffer
                int encoderOutBufferIndex = encoder.dequeueOutputBuffer(encoderOutputBufferInfo, bufferDuration);
                // When end-of-stream is flagged, the final buffer is written only if it holds
                // data. The outer loop then ends at once.
                if ((encoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    sawEncoderOutputEOS = true;
                    Log.i(TAG, "BUFFER_FLAG_END_OF_STREAM");

                    if (encoderOutBufferIndex >= 0) {
                        ByteBuffer outputBuffer = encoder.getOutputBuffer(encoderOutBufferIndex);
                        if (outputBuffer.limit() > 0) {
                            byte[] chunk = new byte[outputBuffer.limit()];
                            outputBuffer.get(chunk, 0, chunk.length);
                            MP4v2AudioCodec.writeAudioFrame(chunk, outputBuffer.limit());
                        }
                        encoder.releaseOutputBuffer(encoderOutBufferIndex, false);
                    }
                    break;
                }
                // A format change is only logged, because the native file was already set up from
                // the source's rate and channel count.
                if (encoderOutBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat mediaFormat = encoder.getOutputFormat();
                    Log.d(TAG, "mediaFormat: " + mediaFormat);
                }
                // Keeps dequeuing with the same short timeout until the encoder returns a negative
                // code, such as try-again-later.
                while (encoderOutBufferIndex >= 0) {
                    if ((encoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        ByteBuffer outputBuffer = encoder.getOutputBuffer(encoderOutBufferIndex);
                        if (outputBuffer.limit() > 0) {
                            byte[] chunk = new byte[outputBuffer.limit()];
                            outputBuffer.get(chunk, 0, chunk.length);
                            MP4v2AudioCodec.writeAudioFrame(chunk, chunk.length);
                        }
                        encoder.releaseOutputBuffer(encoderOutBufferIndex, false);
                        sawEncoderOutputEOS = true;
                        break;
                    }
                    // Codec-config buffers hold encoder setup data, not audio frames, so they are
                    // released without being written.
                    if ((encoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        ByteBuffer encoderOutputBuffer = encoder.getOutputBuffer(encoderOutBufferIndex);
                        byte[] chunk = new byte[encoderOutputBuffer.limit()];
                        encoderOutputBuffer.get(chunk, 0, chunk.length);
                        MP4v2AudioCodec.writeAudioFrame(chunk, chunk.length);
                    }
                    // Every dequeued buffer must go back to the codec or it runs out of output
                    // slots. The false means nothing is rendered.
                    encoder.releaseOutputBuffer(encoderOutBufferIndex, false);
                    encoderOutBufferIndex = encoder.dequeueOutputBuffer(encoderOutputBufferInfo, bufferDuration);
                }
            }
            // On success the file is closed first, and `fileCreated` is cleared so the catch block
            // will not delete the finished output.
            MP4v2AudioCodec.MP4FileClose();
            fileCreated = false;
            extractor.release();
            /* 停止编码器并释放资源 */
            encoder.stop();
            encoder.release();
        } catch (Exception e) {
            // Any failure is printed and resources are released. A partly written output file is
            // removed, and the method returns normally.
            e.printStackTrace();
            // The file is closed before it is deleted, so the native writer lets go of it first.
            if (fileCreated) {
                MP4v2AudioCodec.MP4FileClose();
                AudioFileUtils.deleteFile(aacOutputPath);
            }
            if (encoder != null) {
                encoder.release();
            }
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    /**
     * Deletes any leftover temp file first, so a later existence check shows only what this decode
     * produced. The callers pass -1L for the foreground and a cap scaled by 1000 for the
     * background.
     */
    private static Audio decodeAudio(String inputFilePath, String tempAudioFileName, int sampleRate, long maxDurtion) {
        Audio decodeAudio;

        if (AudioFileUtils.checkFileExist(tempAudioFileName)) {
            AudioFileUtils.deleteFile(new File(tempAudioFileName));
        }
        decodeAudio = DecodeEngine.getInstance().convertMusicFileToWaveFile(inputFilePath, tempAudioFileName, sampleRate, maxDurtion, null);
        return decodeAudio;
    }

    /**
     * Returns null both when the file is missing and when parsing it throws, so callers see no
     * exception.
     */
    private static Audio getAudioFromPath(String filePath) {
        if (!AudioFileUtils.checkFileExist(filePath)) {
            return null;
        }
        Audio fileAudio;
        try {
            fileAudio = Audio.createAudioFromFile(new File(filePath));
        } catch (Exception e) {
            e.printStackTrace();
            fileAudio = null;
        }
        return fileAudio;
    }

    /**
     * Falls back to 44100 when the file is missing, cannot be opened by path or by descriptor, or
     * track 0 has no sample-rate key.
     */
    private static int getSampleRate(String filePath) {
        int sampleRate = 44100;
        if (!AudioFileUtils.checkFileExist(filePath)) {
            return sampleRate;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // The second attempt opens the file through a descriptor. `MediaExtractor` lets
                // the caller close the descriptor as soon as `setDataSource` returns, which is why
                // `fin` is closed in the `finally` block.
                FileInputStream fin = new FileInputStream(filePath);
                try {
                    FileDescriptor fd = fin.getFD();
                    extractor.setDataSource(fd);
                } finally {
                    fin.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.e(TAG, "设置解码音频文件路径错误");
                extractor.release();
                return sampleRate;
            }
        }


        MediaFormat mediaFormat = extractor.getTrackFormat(0);
        if (mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
            sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        }
        extractor.release();
        return sampleRate;
    }

    /**
     * Returns `outPath` once the encoded file exists, and null on a missing context, a missing
     * first file or any failed step. An empty or null `path2` selects the one-file overload.
     */
    public static String mix(Context ctx, String path1, String path2, String outPath, int delay, int avDur, float voiceVol1, float voiceVol2) {
        if (ctx == null) {
            return null;
        }
        if (!AudioFileUtils.checkFileExist(path1)) {
            return null;
        }

        String mixFile = null;
        if (!TextUtils.isEmpty(path2)) {
            mixFile = mixAudio(ctx, path1, path2, outPath, delay, avDur, voiceVol1, voiceVol2);
            return mixFile;
        } else {
            mixFile = mixAudio(ctx, path1, outPath, delay, avDur, voiceVol1, voiceVol2);
            return mixFile;
        }
    }

    /**
     * Decodes both sources at a shared rate, mixes them with `AudioEditUtil.mixAudioWithSame` into
     * cache WAV, and encodes that to `outPutPath`.
     */
    private static String mixAudio(Context ctx, String path1, String path2, String outPutPath, int delay, int avDur, float voiceVol1, float voiceVol2) {
        String tmpDecodeFilePath1 = ctx.getCacheDir() + File.separator + "foreground.pcm";
        String tmpDecodeFilePath2 = ctx.getCacheDir() + File.separator + "background.pcm";
        String tmpMixDecodeFilePath = ctx.getCacheDir() + File.separator + "mix.wav";
        long startTime = System.currentTimeMillis();

        int samplerate1 = getSampleRate(path1);
        int samplerate2 = getSampleRate(path2);
        // Both files are decoded at the lower of the two rates. For example, 48000 and 44100 give
        // 44100.
        int mixSamplerate = samplerate1 < samplerate2 ? samplerate1 : samplerate2;

        // The background is cut to span the delay, the foreground length and `avDur`. For example,
        // 500 + 3000 + 1000 gives 4500, which is passed on as 4500000.
        long duripoint = delay + MediaUtils.getAudioDuration(path1) + avDur;

        Audio decodeaudio1 = decodeAudio(path1, tmpDecodeFilePath1, mixSamplerate, -1L);
        Audio decodeaudio2 = decodeAudio(path2, tmpDecodeFilePath2, mixSamplerate, duripoint * 1000L);
        try {
            // Success is judged by the decoded files on disk, not only by the returned `Audio`
            // objects.
            if (!AudioFileUtils.checkFileExist(tmpDecodeFilePath1)) {
                Log.i(TAG, tmpDecodeFilePath1 + "is not exist");
                return null;
            }
            if (!AudioFileUtils.checkFileExist(tmpDecodeFilePath2)) {
                Log.i(TAG, tmpDecodeFilePath2 + "is not exist");
                return null;
            }
            Audio mixAudio = new Audio();
            mixAudio.setPath(tmpMixDecodeFilePath);
            // Mixing runs only when both decodes returned an Audio. Otherwise no mixed file is
            // written and the method returns null.
            if (null != decodeaudio1 && null != decodeaudio2) {
                AudioEditUtil.mixAudioWithSame(decodeaudio1, decodeaudio2, mixAudio, delay, avDur, voiceVol1, voiceVol2);
            }

            if (!AudioFileUtils.checkFileExist(mixAudio.getPath())) {
                return null;
            }
            // `WavToMp4` catches its own errors, so the existence check after it is the only sign
            // that encoding worked.
            WavToMp4(mixAudio.getPath(), outPutPath);
            if (!AudioFileUtils.checkFileExist(outPutPath)) {
                return null;
            }
            Log.i(TAG, "AAC total = " + MediaUtils.getAudioDuration(outPutPath));
            Log.i(TAG, "AudioMixer use time = " + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            // Any failure yields null. The `finally` block still removes all three cache files, as
            // it does after the early returns above.
            return null;
        } finally {
            if (AudioFileUtils.checkFileExist(tmpDecodeFilePath1)) {
                AudioFileUtils.deleteFile(tmpDecodeFilePath1);
            }
            if (AudioFileUtils.checkFileExist(tmpDecodeFilePath2)) {
                AudioFileUtils.deleteFile(tmpDecodeFilePath2);
            }
            if (AudioFileUtils.checkFileExist(tmpMixDecodeFilePath)) {
                AudioFileUtils.deleteFile(tmpMixDecodeFilePath);
            }
        }

        return outPutPath;
    }

    /**
     * Same pipeline for a single source: decodes it at its own sample rate, applies delay, padding
     * and `voiceVol` with `AudioEditUtil.mixAudioPadding`, then encodes the result.
     */
    private static String mixAudio(Context ctx, String path, String outPutPath, int delay, int avDur, float voiceVol, float voiceVol2) {
        if (ctx == null) {
            return null;
        }
        if (!AudioFileUtils.checkFileExist(path)) {
            return null;
        }
        String tmpDecodeFilePath1 = ctx.getCacheDir() + File.separator + "foreground.pcm";
        String tmpMixDecodeFilePath = ctx.getCacheDir() + File.separator + "mix.wav";
        long startTime = System.currentTimeMillis();

        // Passing -1L here, as for the foreground in the two-file case, asks for the whole source.
        Audio decodeaudio1 = decodeAudio(path, tmpDecodeFilePath1, getSampleRate(path), -1L);
        try {
            if (!AudioFileUtils.checkFileExist(tmpDecodeFilePath1)) {
                Log.i(TAG, tmpDecodeFilePath1 + "is not exist");
                return null;
            }
            Audio mixAudio = new Audio();
            mixAudio.setPath(tmpMixDecodeFilePath);
            if (null != decodeaudio1) {
                AudioEditUtil.mixAudioPadding(decodeaudio1, mixAudio, delay, avDur, voiceVol);
            }
            // The mixed WAV exists only if `decodeaudio1` was non-null and padding wrote it.
            // Otherwise the method returns null.
            if (!AudioFileUtils.checkFileExist(mixAudio.getPath())) {
                return null;
            }
            WavToMp4(mixAudio.getPath(), outPutPath);
            if (!AudioFileUtils.checkFileExist(outPutPath)) {
                return null;
            }
            Log.i(TAG, "AAC total = " + MediaUtils.getAudioDuration(outPutPath));
            Log.i(TAG, "AudioMixer use time = " + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            return null;
        } finally {
            // Cleans up the foreground PCM and the mix WAV on every exit. No background file is
            // created in this path.
            if (AudioFileUtils.checkFileExist(tmpDecodeFilePath1)) {
                AudioFileUtils.deleteFile(tmpDecodeFilePath1);
            }
            if (AudioFileUtils.checkFileExist(tmpMixDecodeFilePath)) {
                AudioFileUtils.deleteFile(tmpMixDecodeFilePath);
            }
        }

        return outPutPath;
    }
}
