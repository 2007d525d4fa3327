package com.garsaza.watermark.renderer.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes encoded audio and video samples into an MP4 file with MediaMuxer. Tracks are added
 * before start(); samples written before start() or after stop() are dropped. Audio and video
 * may be written from different threads, and stop() may be called more than once.
 */
public class Mp4Packer {
    private static final String TAG = "Mp4Packer";

    private MediaMuxer mMuxer;
    private int mAudioTrackIndex = -1;
    private int mVideoTrackIndex = -1;
    private boolean mStarted;

    public Mp4Packer(String outputPath) {
        try {
            mMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            Log.e(TAG, "create muxer fail " + outputPath + ": " + e.getMessage());
            throw new IllegalStateException("create muxer fail " + outputPath, e);
        }
    }

    public synchronized void addAudioTrack(MediaFormat format) {
        if (mMuxer != null && !mStarted && mAudioTrackIndex < 0) {
            mAudioTrackIndex = mMuxer.addTrack(format);
        }
    }

    public synchronized void addVideoTrack(MediaFormat format) {
        if (mMuxer != null && !mStarted && mVideoTrackIndex < 0) {
            mVideoTrackIndex = mMuxer.addTrack(format);
        }
    }

    /**
     * Starts only once at least one track was added.
     */
    public synchronized void start() {
        if (mMuxer != null && !mStarted && (mAudioTrackIndex >= 0 || mVideoTrackIndex >= 0)) {
            mMuxer.start();
            mStarted = true;
        }
    }

    public void writeAudioData(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        writeSample(mAudioTrackIndex, buffer, info);
    }

    public void writeVideoData(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        writeSample(mVideoTrackIndex, buffer, info);
    }

    /**
     * The sample is info.size bytes from the buffer's position: codec output buffers stand at
     * their offset, and samples copied into a caller's array start at its position 0 whatever
     * info.offset says. Codec config buffers are skipped, because the track format carries them.
     */
    private synchronized void writeSample(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (!mStarted || trackIndex < 0 || info.size <= 0
                || (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }
        MediaCodec.BufferInfo sampleInfo = new MediaCodec.BufferInfo();
        sampleInfo.set(buffer.position(), info.size, info.presentationTimeUs, info.flags);
        mMuxer.writeSampleData(trackIndex, buffer, sampleInfo);
    }

    /**
     * Finishes the file. A failing stop, e.g. with no sample written, is logged.
     */
    public synchronized void stop() {
        if (mMuxer == null) {
            return;
        }
        try {
            if (mStarted) {
                mMuxer.stop();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "stop fail: " + e.getMessage());
        } finally {
            mMuxer.release();
            mMuxer = null;
            mStarted = false;
        }
    }
}
