/*
 * Builds an MP4 file from an audio file, bitmap frames, or both, depending on bit flags in the
 * track type. start() creates the Mp4Packer and, for each requested track, a provider with a
 * listener. The packer starts only after every requested track has reported its output format.
 * Until then, buffer callbacks wait in 10 ms sleeps while status is START. Once status is RUNNING,
 * video buffers go straight to the packer. Audio buffers are kept only if they fall before the
 * duration and do not step back in time. stop() stops audio, then video, then the packer.
 */
package com.garsaza.watermark.renderer.media;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.RequiresApi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

/**
 * 合成 mp4
 */
public class MXMMp4Encoder {

    private static final String TAG = "MXMMp4Encoder";
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(flag = true, value = {TRACK_TYPE_AUDIO, TRACK_TYPE_VIDEO, TRACK_TYPE_AUDIO_AND_VIDEO})
    public @interface TrackType {}
    /**
     * Bit flags tested with &. TRACK_TYPE_AUDIO_AND_VIDEO is 0x01 | 0x02, so 0x03 &
     * TRACK_TYPE_AUDIO is 1 and both tracks are chosen.
     */
    public static final int TRACK_TYPE_AUDIO = 0x01;
    public static final int TRACK_TYPE_VIDEO = 0x02;
    public static final int TRACK_TYPE_AUDIO_AND_VIDEO = 0x03;

    //打包状态
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {PACKER_STATUS_IDLE, PACKER_STATUS_START, PACKER_STATUS_RUNNING, PACKER_STATUS_STOP})
    public @interface PackerStatus {}
    /**
     * Lifecycle: IDLE until start(), START while waiting for formats, RUNNING once startPacket has
     * started the packer, STOP after stop().
     */
    public static final int PACKER_STATUS_IDLE      = 1;
    public static final int PACKER_STATUS_START     = 2;
    public static final int PACKER_STATUS_RUNNING   = 3;
    public static final int PACKER_STATUS_STOP      = 4;

    private int mTrackType;
    private String        mAudioFilePath;
    private int           mWidth;
    private int           mHeight;
    private int           mFrameRate;
    /**
     * Milliseconds: the audio filter compares it times 1000 against presentationTimeUs.
     */
    private long           mDuration;
    private H264Provider   mH264Provider;
    private AACProvider    mAACProvider;
    private Mp4Packer      mMp4Packer;
    private String         mMp4FilePath;
    private long           mAudioStartPoint;
    private long           mAudioEndPoint;
    /**
     * True means no pending work. start() sets it false for each requested track, so an
     * unrequested track counts as finished.
     */
    private boolean mAudioFinish    = true;
    private boolean mVideoFinish    = true;
    private MediaFormat aFormat;
    private MediaFormat vFormat;

    private boolean isAudioFinish() {
        return mAudioFinish;
    }

    private long getDuration() {
        return mDuration;
    }

    private long getLastAudioPresentationTimeUs() {
        return mLastAudiopresentationTimeUs;
    }

    private Mp4Packer getMp4Packer() {
        return mMp4Packer;
    }

    private boolean isVideoFinish() {
        return mVideoFinish;
    }

    private int getStatus() {
        return status;
    }

    /**
     * Highest audio timestamp written so far. Audio buffers earlier than this are dropped.
     */
    private long mLastAudiopresentationTimeUs = 0L;
    /**
     * Volatile because listener callbacks poll it in a loop while startPacket changes it.
     */
    private volatile @PackerStatus int status = PACKER_STATUS_IDLE;


    public MXMMp4Encoder(@TrackType int trackType, String audioFilePaht, int width, int height, int frameRate, long duration,
                            String mp4FilePath) {
        mTrackType = trackType;
        mAudioFilePath = audioFilePaht;
        mWidth = width;
        mHeight = height;
        Log.i(TAG, "MXMMp4Encoder w = " + width+"h = " + height);
        mFrameRate = frameRate;
        mDuration = duration;
        mMp4FilePath = mp4FilePath;
    }

    /*
       设置需要合成音频的区间 开始时间和结束时间 可以不设置
     */
    public void setRange(long audioStartPoint, long audioEndPoint){
                mAudioStartPoint = audioStartPoint;
                mAudioEndPoint = audioEndPoint;
    }

    /**
     * 开始合成 Mp4
     * @return 开启成功与否
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean start() {
        // Returns false with nothing created if the output path is missing, or if audio is
        // requested with no audio file.
        if (mMp4FilePath == null) {
            Log.e(TAG,"Mp4 File Path is null");
            return false;
        }

        if (((mTrackType & MXMMp4Encoder.TRACK_TYPE_AUDIO) != 0) && (mAudioFilePath == null)) {
            Log.e(TAG, "Illegal Parameters");
            return false;
        }
        mMp4Packer = new Mp4Packer(mMp4FilePath);
        // Set before any provider starts so that their early buffers wait instead of reaching a
        // packer with no tracks.
        status = PACKER_STATUS_START;
        if ((mTrackType & MXMMp4Encoder.TRACK_TYPE_AUDIO) != 0) {
            mAACProvider = new AACProvider(mAudioFilePath, 0,mAudioStartPoint,mAudioEndPoint,
                    new AudioProviderListener());
            mAACProvider.start();
            mAudioFinish = false;
            Log.i(TAG, "MXMAACProvider 000");
        }

        if (((mTrackType & MXMMp4Encoder.TRACK_TYPE_VIDEO) != 0)) {
            Log.i(TAG, "H264Provider 000");
            mH264Provider = new H264Provider(mWidth, mHeight, mFrameRate,
                    new VideoProviderListener());
            mH264Provider.start();
            Log.i(TAG, "H264Provider start");
            mVideoFinish = false;
        }
        Log.i(TAG, "start succ");
        return true;
    }


    /**
     * 停止合成 Mp4
     * @return 停止是否成功
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean stop() {
        Log.i(TAG, "stop AACProvider");
        if (mAACProvider != null) {
            mAACProvider.stop();
            mAACProvider = null;
        }
        Log.i(TAG, "stop AACProvider succ");
        Log.i(TAG, "stop H264Provider");
        if (mH264Provider != null) {
            mH264Provider.stop();
            mH264Provider = null;
        }
        Log.i(TAG, "stop H264Provider succ");
        Log.i(TAG, "stop XMp4Packer");
        if (mMp4Packer != null) {
            mMp4Packer.stop();
            mMp4Packer = null;
        }
        // Any callback still looping in its wait leaves the loop, because status is no longer
        // START. It writes nothing, because status is not RUNNING.
        status = PACKER_STATUS_STOP;
        Log.i(TAG, "stop XMp4Packer succ");
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void writeFrame(Bitmap bitmap) {
        // Frames are ignored unless start() created a video provider and stop() has not yet run.
        if (mH264Provider != null) {
            mH264Provider.writeBitmapFrame(bitmap);
        }
    }

    public static interface IDataObtain {
        Bitmap getBitmap();
        boolean isFinish();
    }


    private class AudioProviderListener implements IProviderListener {

        @Override
        public void onOutputBuffer(ByteBuffer data, MediaCodec.BufferInfo info) throws InterruptedException {
            // Blocks the provider callback until both formats are in and the packer runs. An
            // interrupt is printed and rethrown to the provider.
            while (getStatus() == PACKER_STATUS_START) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
            if (getMp4Packer() != null && (getStatus() == PACKER_STATUS_RUNNING)) {
                // Example: with duration 5000 and last time 40000 µs, a buffer at 30000 µs is
                // dropped as earlier, and one at 5,000,000 µs is dropped as not below the limit.
                if(info.presentationTimeUs<getDuration()*1000
                        && info.presentationTimeUs>=getLastAudioPresentationTimeUs()){
                    getMp4Packer().writeAudioData(data, info);
                    setLastAudioPresentationTimeUs(info.presentationTimeUs);
                }
            }
        }

        @Override
        public void onFinish() {
            setAudioFinish();
            // The packer is stopped here only when both flags are true.
            if (isAudioFinish() && isVideoFinish()) {
                getMp4Packer().stop();
            }
        }

        @Override
        public void onFail() {
            Log.e(TAG, "mMXMAACProvider onFail");
            setAudioFinish();
            if (isAudioFinish() && isVideoFinish()) {
                getMp4Packer().stop();
            }
        }

        @Override
        public void onOutputFormat(MediaFormat mediaFormat) {
            setAudioFormat(mediaFormat);
            Log.i(TAG, "audio OnOutputFormat");
            triggerStartPacket();
        }
    }

    private class VideoProviderListener implements IProviderListener {


        @Override
        public void onOutputBuffer(ByteBuffer data, MediaCodec.BufferInfo info) throws InterruptedException {

            while (getStatus() == PACKER_STATUS_START) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    throw e;
                }
            }

            // Video buffers have no timestamp or duration filter.
            if (getMp4Packer() != null && getStatus() == PACKER_STATUS_RUNNING) {
                getMp4Packer().writeVideoData(data, info);

            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onFail() {

        }

        @Override
        public void onOutputFormat(MediaFormat mediaFormat) {
            setVideoFormat(mediaFormat);
            Log.i(TAG, "video OnOutputFormat");
            triggerStartPacket();
        }
    }

    private void setAudioFinish() {
        mAudioFinish = true;
    }

    private void setVideoFormat(MediaFormat vFormat) {
        this.vFormat = vFormat;
    }

    private void setAudioFormat(MediaFormat aFormat) {
        this.aFormat = aFormat;
    }

    private void setLastAudioPresentationTimeUs(long lastAudiopresentationTimeUs){
        mLastAudiopresentationTimeUs = lastAudiopresentationTimeUs;
    }

    private void triggerStartPacket() {
        startPacket();
    }

    /**
     * Synchronized because both listeners call it. The RUNNING check means tracks are added and
     * the packer started at most once. Example with both tracks: the audio format arrives first
     * and returns on the missing vFormat. The video format then adds both tracks and starts the
     * packer.
     */
    private synchronized void startPacket(){
        if (status == PACKER_STATUS_RUNNING) {
            return;
        }
        Log.i(TAG, "startPacket 00");

        if (((mTrackType & TRACK_TYPE_AUDIO) != 0) && (aFormat == null)) {
            Log.i(TAG, "aFormat is not ready");
            return;
        }
        if (((mTrackType & TRACK_TYPE_VIDEO) != 0) && (vFormat == null)) {
            Log.i(TAG, "vFormat is not ready");
            return;
        }
        if ((mTrackType & TRACK_TYPE_AUDIO) != 0 && (mMp4Packer != null)) {
            mMp4Packer.addAudioTrack(aFormat);
        }
        if ((mTrackType & TRACK_TYPE_VIDEO) != 0 && (mMp4Packer != null)) {
            mMp4Packer.addVideoTrack(vFormat);
        }
        mMp4Packer.start();
        status = PACKER_STATUS_RUNNING;
        Log.i(TAG, "startPacket succ");
    }
}
