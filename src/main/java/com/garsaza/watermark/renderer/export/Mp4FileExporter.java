/*
 * Holds back an Mp4FileJoint muxer until the track output formats arrive, then joins cached audio
 * and video samples into the destination file. The track type is a bit mask of audio and video.
 * addAudio and addVideo store formats and, once every required one is present, pass them to
 * setFormat and enter START. startPacket then starts the joint and moves to RUNNING; called
 * earlier, it does nothing. The joint methods and stop delegate to the joint.
 */
package com.garsaza.watermark.renderer.export;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * @Desc: mp4封装器，根据MediaFiler和h246输出一个mpeg文件
 */
public class Mp4FileExporter {
    private static final String TAG = "Mp4FileExporter";
    public static final int TRACK_TYPE_AUDIO = 1;
    /**
     * Bit flags: audio is 1, video is 2 and both together are 3, tested with & in updateStatus.
     */
    public static final int TRACK_TYPE_VIDEO = 1 << 1;
    public static final int TRACK_TYPE_AUDIO_AND_VIDEO = TRACK_TYPE_AUDIO | TRACK_TYPE_VIDEO;

    @IntDef({TRACK_TYPE_AUDIO, TRACK_TYPE_VIDEO, TRACK_TYPE_AUDIO_AND_VIDEO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackType {
    }

    private MediaFormat aFormat;
    private MediaFormat vFormat;

    public static final int PACKER_STATUS_IDLE = 1;
    public static final int PACKER_STATUS_START = 2;
    public static final int PACKER_STATUS_RUNNING = 3;
    public static final int PACKER_STATUS_STOP = 4;

    @IntDef({PACKER_STATUS_IDLE, PACKER_STATUS_START, PACKER_STATUS_RUNNING, PACKER_STATUS_STOP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PackerStatus {
    }

    private Mp4FileJoint mMp4FileJoint;

    private @TrackType int mTrackType;
    private @PackerStatus int status = PACKER_STATUS_IDLE;

    public Mp4FileExporter(@TrackType int trackType, String dstPath) {
        mTrackType = trackType;
        mMp4FileJoint = new Mp4FileJoint(dstPath);
    }

    /**
     * Example: with type 3 after only addVideo, 3 & 1 is nonzero and aFormat is null, so status
     * stays IDLE until addAudio completes the set. With type 2 the audio check is skipped, and
     * setFormat receives a null audio format.
     */
    private void updateStatus() {
        if (status == PACKER_STATUS_START) {
            return;
        }
        Log.i(TAG, "startPacket 00");
        if ((mTrackType & TRACK_TYPE_AUDIO) != 0 && aFormat == null) {
            Log.i(TAG, "aFormat is not ready");
            return;
        }
        if ((mTrackType & TRACK_TYPE_VIDEO) != 0 && vFormat == null) {
            Log.i(TAG, "vFormat is not ready");
            return;
        }
        mMp4FileJoint.setFormat(aFormat, vFormat);
        status = PACKER_STATUS_START;
        Log.i(TAG, "startPacket succ");
    }

    public void addAudio(MediaFormat mediaFormat) {
        aFormat = mediaFormat;
        updateStatus();
    }

    public void addVideo(MediaFormat mediaFormat) {
        vFormat = mediaFormat;
        updateStatus();
    }

    public void jointAudioFile(List<MediaCodec.BufferInfo> aacInfoList, String audioCacheFilePath) {
        if (mMp4FileJoint != null) {
            mMp4FileJoint.jointAAC(aacInfoList, audioCacheFilePath);
        }
    }

    public void jointVideoFile(List<MediaCodec.BufferInfo> h264InfoList, String videoCacheFilePath) {
        if (mMp4FileJoint != null) {
            mMp4FileJoint.jointH264(h264InfoList, videoCacheFilePath);
        }
    }

    /**
     * Overload that passes spsPpsBytes through to jointH264.
     */
    public void jointVideoFile(List<MediaCodec.BufferInfo> h264InfoPsList,
                               String videoCacheFilePath, byte[] spsPpsBytes) {
        if (mMp4FileJoint != null) {
            mMp4FileJoint.jointH264(h264InfoPsList, videoCacheFilePath, spsPpsBytes);
        }
    }

    /**
     * Requires status START, meaning every required format has been delivered; otherwise the joint
     * is never started.
     */
    public void startPacket() {
        if (status == PACKER_STATUS_START) {
            mMp4FileJoint.start();
            status = PACKER_STATUS_RUNNING;
            Log.i(TAG, "startPacket succ");
        }
    }

    public void stop() {
        if (mMp4FileJoint != null) {
            mMp4FileJoint.stop();
        }
    }
}
