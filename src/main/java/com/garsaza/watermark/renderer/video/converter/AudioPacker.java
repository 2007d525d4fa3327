/*
 * Copies the first audio track of a source file, still compressed, into an Mp4Packer for a time
 * window. The constructor opens a MediaExtractor, selects the first "audio/" track, adjusts its
 * format with AACUtil and registers it with the packer. pack() then seeks to the start, writes
 * each sample with its timestamp shifted so output begins near zero, and stops at the end time.
 * release() frees the extractor. In Mp4Converter, pack() runs only after the packer has started.
 */
package com.garsaza.watermark.renderer.video.converter;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.garsaza.watermark.renderer.media.Mp4Packer;
import com.garsaza.watermark.utils.audio.AACUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Audio packer
 */
public class AudioPacker {

    private static final String TAG = "AudioPacker";

    private final String mPath;
    /**
     * mStart and mEnd are milliseconds; pack() multiplies them by 1000 to get extractor
     * microseconds, so 2500 becomes 2,500,000.
     */
    private long mStart;
    private long mEnd;

    private MediaExtractor mExtractor;
    private MediaFormat mFormat;
    private final Mp4Packer mPacker;

    public AudioPacker(String path, long start, long end, Mp4Packer packer) {
        mPath = path;
        mStart = start;
        mEnd = end;
        mPacker = packer;
        prepare();
    }

    private void prepare() {
        mExtractor = new MediaExtractor();
        Log.i(TAG, "mPath = " + mPath);
        try {
            mExtractor.setDataSource(mPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no audio track, mFormat stays null, no audio track is added and pack() returns at
        // once.
        int audioTrackIndex = selectTrack(mExtractor);
        if (audioTrackIndex >= 0) {
            mFormat = mExtractor.getTrackFormat(audioTrackIndex);
            AACUtil.formatFormatting(mFormat);
            mPacker.addAudioTrack(mFormat);
        }
    }

    private int selectTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    public void pack() {
        if (mFormat == null) {
            return;
        }
        // Fallback buffer size in bytes, used when the track format does not state a maximum
        // sample size.
        int size = 10240;
        if (mFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
            size = mFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
        }

        ByteBuffer inputBuffer = ByteBuffer.allocate(size);

        // SEEK_TO_PREVIOUS_SYNC lands on the sync sample at or before the start. Subtracting that
        // sample's time rebases output to it: a start of 3000 ms with a sync sample at 2.9 s gives
        // startTime 2,900,000 and a first timestamp of 0.
        mExtractor.seekTo(mStart * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        long startTime = mExtractor.getSampleTime();

        while (true) {
            int sampleSize = mExtractor.readSampleData(inputBuffer, 0);
            // readSampleData returns a negative value at end of stream, which ends the copy.
            if (sampleSize <= 0) {
                break;
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            bufferInfo.size = sampleSize;
            bufferInfo.offset = 0;
            bufferInfo.presentationTimeUs = mExtractor.getSampleTime() - startTime;
            bufferInfo.flags = mExtractor.getSampleFlags();

            Log.i(TAG, "bufferInfo.presentationTimeUs = " + bufferInfo.presentationTimeUs);

            mPacker.writeAudioData(inputBuffer, bufferInfo);

            mExtractor.advance();

            // The check uses the time of the next sample after advance(), so only samples earlier
            // than mEnd are written, though the first one always is. At end of stream
            // getSampleTime() is -1, so this check passes and the next read ends the loop.
            long currentTime = mExtractor.getSampleTime();
            if (currentTime >= mEnd * 1000) {
                Log.i(TAG, "end time limit");
                break;
            }
        }
    }

    /**
     * Nulling the extractor makes a second call do nothing.
     */
    public void release() {
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
    }
}
