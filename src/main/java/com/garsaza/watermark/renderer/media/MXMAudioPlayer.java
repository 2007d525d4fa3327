/*
 * Plays the audio of a media file through an AudioTrack, with decoding and playback on separate
 * threads. start() opens the file with a MediaExtractor, picks the first audio track, optionally
 * seeks, and runs an AudioDecoder. The decoder's listener feeds it samples from the extractor and
 * pushes decoded PCM into a bounded queue. When the decoder reports its output format, an
 * AudioTrack is built. In AUTO mode a write thread drains the queue; in LOCALIZATION mode the
 * caller drains it through play(). The volatile flags isDecFinish and mIsThreadStart tell the
 * threads when to stop, and stop() tears everything down.
 */
package com.garsaza.watermark.renderer.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.IntDef;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * <p/>
 * 说明 : audiotrack 播放器
 */
public class MXMAudioPlayer {
    public static final int PLAY_TYPE_AUTO = 0x01; // 自动播放的模式
    public static final int PLAY_TYPE_LOCALIZATION = 0x02; // 本地播放的模式
    private static final String TAG = "MXMAudioPlayer";
    private static final int mStreamType = AudioManager.STREAM_MUSIC;
    private static int mMode = AudioTrack.MODE_STREAM; // AudioTrack默认的模式
    /**
     * AUTO-mode writer: runs at urgent audio priority and writes each queued frame, waiting 10 ms
     * while the queue is empty. It ends when mIsThreadStart is cleared, or when decoding has
     * finished and the queue is drained. It then releases the track and reports onSuccess; an
     * exception reports onFail instead.
     */
    public final Runnable mWriteRunnable = new Runnable() {
        public void run() {
            try {
                android.os.Process.setThreadPriority(
                        android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                // A track that failed to initialise cannot play, so the thread exits without
                // calling either listener method.
                if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                    Log.e(TAG, "不能播放，当前播放器未处于初始化状态..");
                    return;
                }
                while (isThreadStart(MXMAudioPlayer.this)) {
                    if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                        try {
                            mAudioTrack.pause();
                            mAudioTrack.flush();
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    byte[] buffer = getPcmFrame();
                    if (buffer != null) {
                        mAudioTrack.write(buffer, 0, buffer.length);
                    } else {
                        // An empty queue marks the end only once the decoder has finished; until
                        // then the decoder may still produce frames.
                        if (getDecFinish(MXMAudioPlayer.this)) {
                            Log.i(TAG, "AudioTrack will stop");
                            break;
                        } else {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Also reached after destroyThread clears mIsThreadStart, so a stopped playback
                // reports onSuccess too.
                stopAudioTarck();
                getProgressListener(MXMAudioPlayer.this).onSuccess();
            } catch (Exception e) {
                e.printStackTrace();
                getProgressListener(MXMAudioPlayer.this).onFail();
            }
        }
    };
    /**
     * Never null: the constructor substitutes a no-op InnerLister.
     */
    private IProgressListener mIProgressListener;
    private String mFilePath;
    private int mPlayType = PLAY_TYPE_AUTO;
    /**
     * Filled by the decoder thread via putPcmFrame, drained by getPcmFrame from the writer or from
     * play().
     */
    private Queue<byte[]> mRawQueue; // 源数据
    private Thread mRecordThread, mAudioDecoderThread;
    private MediaExtractor mExtractor;
    private AudioDecoder mAudioDecoder;
    private AudioTrack mAudioTrack;
    /**
     * Set when the decoder completes or fails; together with an empty queue it marks the end of
     * playback.
     */
    private volatile boolean isDecFinish;
    private volatile boolean mIsThreadStart = false;
    private long mDuration;
    /**
     * Defaults until initAudioTrack overwrites them from the decoder's output format.
     */
    private int mSampleRateInHz = 44100;
    private int mChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
    private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int mMinBufferSize;
    /**
     * Values of zero or below mean no bound. mRangeStart is applied by seeking before decoding,
     * and mRangeEnd by cutting input in getRawFrame.
     */
    private long mRangeStart;// 从哪开始 单位 ms
    private long mRangeEnd;// 从哪结束 单位 ms

    /**
     * 默认播放类型为PLAY_TYPE_AUTO
     *
     * @param mFilePath
     */
    public MXMAudioPlayer(String mFilePath) {
        this(mFilePath, PLAY_TYPE_AUTO);
    }

    /**
     * @param mFilePath
     * @param mPlayType 播放类型
     *                  0x01：自动
     *                  0x02：本地播放
     */
    public MXMAudioPlayer(String mFilePath, @PlayType int mPlayType) {
        this(mFilePath, mPlayType, -1, -1, null);
    }

    /**
     * @param mFilePath
     * @param mPlayType           播放类型
     *                            0x01：自动
     *                            0x02：本地播放
     * @param iProgressListener   进度回调，不需要可以为null
     */
    public MXMAudioPlayer(String mFilePath, @PlayType int mPlayType, IProgressListener iProgressListener) {
        this(mFilePath, mPlayType, -1, -1, iProgressListener);
    }

    /**
     * @param mFilePath
     * @param mPlayType           播放类型
     *                            0x01：自动
     *                            0x02：本地播放
     * @param mRangeStart         单位ms，开始位置 小于等于 0时，认为不设置，大于0 时设置
     * @param mRangeEnd           单位ms，结束位置 小于等于 0时，认为不设置
     * @param iProgressListener   进度回调，不需要可以为null
     */
    public MXMAudioPlayer(String mFilePath, @PlayType int mPlayType, long mRangeStart, long mRangeEnd,
                          IProgressListener iProgressListener) {
        this.mFilePath = mFilePath;
        this.mPlayType = mPlayType;
        this.mRangeStart = mRangeStart;
        this.mRangeEnd = mRangeEnd;
        mIProgressListener = iProgressListener == null ? new InnerLister() : iProgressListener;

        // The queue type is unbounded; the cap of 50 frames comes from putPcmFrame waiting.
        mRawQueue = new LinkedBlockingQueue<>();
    }

    /**
     * These static accessors let the runnable and the inner listener reach private state through
     * an explicit instance.
     */
    public static boolean getDecFinish(MXMAudioPlayer instance) {
        return instance.isDecFinish;
    }

    public static AudioTrack getAudioTrack(MXMAudioPlayer instance) {
        return instance.mAudioTrack;
    }

    public static MediaExtractor getExtractor(MXMAudioPlayer instance) {
        return instance.mExtractor;
    }

    public static IProgressListener getProgressListener(MXMAudioPlayer instance) {
        return instance.mIProgressListener;
    }

    public static boolean isThreadStart(MXMAudioPlayer instance) {
        return instance.mIsThreadStart;
    }

    public static long getRangeEnd(MXMAudioPlayer instance) {
        return instance.mRangeEnd;
    }

    public static void setDecFinish(MXMAudioPlayer instance) {
        instance.isDecFinish = true;
    }

    public static void initAudioTrackFrom(MXMAudioPlayer instance, MediaFormat mf) {
        instance.initAudioTrack(mf);
    }

    public static void stopAudioTrackFrom(MXMAudioPlayer instance) {
        instance.stopAudioTarck();
    }

    /**
     * Clearing mIsThreadStart makes the writer loop exit. A writer still RUNNABLE gets 500 ms and
     * is then interrupted. The join is skipped on the writer itself, since a thread joining itself
     * would wait forever. mRecordThread always ends as null, so startThread can create a new
     * writer.
     */
    private void destroyThread() {
        try {
            mIsThreadStart = false;
            if (null != mRecordThread && Thread.State.RUNNABLE == mRecordThread.getState()) {
                try {
                    Thread.sleep(500);
                    mRecordThread.interrupt();
                } catch (Exception e) {
                    mRecordThread = null;
                }
            }
            if (null != mRecordThread && mRecordThread != Thread.currentThread()) {
                mRecordThread.join();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mRecordThread = null;
        }
    }

    public static void putPcmFrameFrom(MXMAudioPlayer instance, byte[] buf) throws InterruptedException {
        instance.putPcmFrame(buf);
    }

    /**
     * Runs when the decoder reports its format. A channel count other than 1 or 2 keeps the
     * previous mask, and a format without KEY_PCM_ENCODING keeps the current encoding (16-bit by
     * default). The track buffer is the minimum size AudioTrack reports for these parameters.
     */
    private void initAudioTrack(MediaFormat mf) {
        mSampleRateInHz = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channel = mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        if (channel == 1) {
            mChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
        } else if (channel == 2) {
            mChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        }
        try {
            mAudioFormat = mf.getInteger(MediaFormat.KEY_PCM_ENCODING);
        } catch (Exception e) {
        }
        Log.i(TAG, "mSampleRateInHz = " + mSampleRateInHz);
        Log.i(TAG, "channelCount = " + channel);
        Log.i(TAG, "mAudioFormat = " + mAudioFormat);
        // 获得构建对象的最小缓冲区大小
        mMinBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat);
        // The old writer is stopped before a new track replaces the one it writes to.
        if (mRecordThread != null && mPlayType == PLAY_TYPE_AUTO) {
            destroyThread();
        }
        mAudioTrack = new AudioTrack(mStreamType, mSampleRateInHz, mChannelConfig, mAudioFormat, mMinBufferSize, mMode);
        startThread();
    }

    /**
     * Decodes only the first track whose MIME type starts with "audio". KEY_DURATION is in
     * microseconds, so 3,000,000 becomes 3000 ms. Without it, a temporary MediaPlayer measures the
     * duration in ms and is released even if prepare throws. With no audio track, no decoder
     * starts.
     */
    private final void prepare() throws IOException {
        mExtractor = new MediaExtractor();
        Log.i(TAG, "prepare mSrcFilePath = " + mFilePath);
        mExtractor.setDataSource(mFilePath);
        int numTracks = mExtractor.getTrackCount();
        Log.i(TAG, "numTracks = " + numTracks);
        for (int i = 0; i < numTracks; ++i) {
            MediaFormat format = mExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (TextUtils.isEmpty(mime) || !mime.startsWith("audio")) {
                continue;
            }
            mExtractor.selectTrack(i);
            try {
                mDuration = format.getLong(MediaFormat.KEY_DURATION) / 1000;
            } catch (Exception e) {
                e.printStackTrace();
                MediaPlayer ariVideoPlayer = new MediaPlayer();
                try {
                    ariVideoPlayer.setDataSource(mFilePath);
                    ariVideoPlayer.prepare();
                    mDuration = ariVideoPlayer.getDuration();
                } finally {
                    ariVideoPlayer.release();
                }
            }
            Log.i(TAG, "mDuration = " + mDuration);
            startDecoder(format);
            Log.i(TAG, "New decode codec start:" + format.toString());
            break;
        }
    }

    /**
     * Holds the decoder thread while more than 50 frames are queued, polling every 10 ms, so
     * decoding cannot run far ahead of playback. An interrupt during the wait is rethrown, and
     * null frames are dropped.
     */
    private void putPcmFrame(byte[] buf) throws InterruptedException {
        if (buf != null) {
            while (mRawQueue.size() > 50) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
            synchronized (this.mRawQueue) {
                this.mRawQueue.offer(buf);
            }
        }
    }

    /**
     * 开始解码
     *
     * @param format
     */
    private void startDecoder(MediaFormat format) {
        // mRangeStart is in ms but seekTo takes microseconds, so 1500 becomes 1,500,000.
        // SEEK_TO_CLOSEST_SYNC may land earlier than asked; the actual position is only logged.
        if (mRangeStart > 0) {
            mExtractor.seekTo(mRangeStart * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            long timestamp = mExtractor.getSampleTime() / 1000;
            Log.i(TAG, "seekTo -->>mRangeStart = " + mRangeStart + "timestamp = " + timestamp);
        }
        mAudioDecoder = new AudioDecoder(format, new AudioDecMediaCoderListener());
        mAudioDecoderThread = new Thread(mAudioDecoder);
        mAudioDecoderThread.start();
        Log.i(TAG, "New format " + format.toString());
    }

    private void startThread() {
        // Only AUTO mode owns a write thread. In PLAY_TYPE_LOCALIZATION the caller pulls audio
        // through play(). initAudioTrack has already stopped an earlier writer.
        mIsThreadStart = true;
        // mIsThreadStart is already true here, even when the track failed to initialise and no
        // writer starts.
        if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            Log.e(TAG, "不能播放，当前播放器未处于初始化状态..");
            return;
        }
        mAudioTrack.play();
        if (mRecordThread == null && mPlayType == PLAY_TYPE_AUTO) {
            mRecordThread = new Thread(mWriteRunnable);
            mRecordThread.start();
        }
    }

    /**
     * stop() is called only while the track plays; release and nulling always follow, so repeat
     * calls do nothing and play() then returns early.
     */
    private void stopAudioTarck() {
        if (mAudioTrack != null) {
            if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                mAudioTrack.stop();
            }
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    /**
     * The writer is stopped before the track is released, so no thread is left writing to a
     * released track. The decoder thread is then interrupted and joined, and queued PCM is
     * discarded so a later start begins empty. Exceptions are only logged.
     */
    private void stopPlay() {
        try {
            Log.i(TAG, "MXMAudioPlayer 000");
            // destroy thread
            destroyThread();
            Log.i(TAG, "MXMAudioPlayer 111");
            stopAudioTarck();
            Log.i(TAG, "MXMAudioPlayer 222");
            if (mAudioDecoder != null && mAudioDecoderThread != null) {
                mAudioDecoderThread.interrupt();
                mAudioDecoderThread.join();
                mAudioDecoder = null;
            }
            mRawQueue.clear();
            Log.i(TAG, "MXMAudioPlayer 333");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "MXMAudioPlayer 444");
        }
    }

    /**
     * Returns null at once when the queue is empty; callers treat that as "not yet" unless
     * isDecFinish is set.
     */
    public byte[] getPcmFrame() {
        if (mRawQueue.size() > 0) {
            synchronized (this.mRawQueue) {
                return mRawQueue.poll();
            }
        }
        return null;
    }

    /**
     * && binds tighter than ||, so this is true when the track is playing, or when decoding has
     * finished whatever the track's state.
     */
    public boolean isReady() {
        return mAudioTrack != null
                && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
                || isDecFinish;
    }

    /**
     * 内部播放，用户不用关心
     *
     * @param startsample
     * @return
     */
    public long play(long startsample) {
        // LOCALIZATION-mode pull: waits for the next frame, writes it, and returns startsample
        // plus that frame's length in ms. startsample comes back unchanged when there is no
        // playing track, when the wait is interrupted, or when decoding ended with nothing queued.
        if (mAudioTrack == null) {
            return startsample;
        }

        if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            return startsample;
        }

        byte[] buffer = null;
        while ((buffer = getPcmFrame()) == null) {
            if (this.isDecFinish) {
                Log.i(TAG, "AudioTrack will stop");
                break;
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return startsample;
                }
            }
        }
        long cur = 0;
        if (buffer != null && mAudioTrack != null) {
            mAudioTrack.write(buffer, 0, buffer.length);
            int bytesPerSample = mAudioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1
                    : mAudioFormat == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2;
            // ms = bytes * 1000 / (rate * bytesPerSample * channels). For example, 4096 bytes of
            // 16-bit stereo at 44100 Hz give 4,096,000 / 176,400 = 23 ms after integer division.
            // Any channel mask other than mono counts as two channels.
            long sampleBytes = buffer.length * 1000L
                    / ((long) mSampleRateInHz * bytesPerSample * (mChannelConfig == AudioFormat.CHANNEL_OUT_MONO ? 1
                    : 2));
            cur = sampleBytes;
        }
        return startsample + cur;
    }

    /**
     * 设置"播放点"
     *
     * @param time 单位 ms
     */
    public void seekTo(long time) {
        // Applies only while no writer thread exists; the next start() seeks to it in
        // startDecoder.
        if (mRecordThread == null) {
            mRangeStart = time;
        }
    }

    /**
     * 开始播放
     *
     * @return true：成功
     */
    public boolean start() {
        // true means the file opened and, if it has audio, a decoder thread started; the
        // AudioTrack is created later, when the decoder reports its format.
        File file = new File(mFilePath);
        if (!file.exists()) {
            Log.e(TAG, "mFilePath:" + mFilePath + "not exists");
            return false;
        }
        isDecFinish = false;
        mIsThreadStart = false;
        try {
            prepare();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "error e:" + e.getMessage());
            return false;
        }
    }

    public void stop() {
        stopPlay();
        // The extractor is released only after stopPlay has joined the decoder thread, which reads
        // samples from it.
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
        Log.i(TAG, "stop succ!!");
    }

    /**
     * The annotation lets tools check that only the two play-type constants are passed; SOURCE
     * retention drops it after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PLAY_TYPE_AUTO, PLAY_TYPE_LOCALIZATION})
    public @interface PlayType {
    }

    /**
     * Player-level callbacks: onStart fires once the track is created, onSuccess when the writer
     * thread ends, and onFail on its exceptions.
     */
    public interface IProgressListener {
        void onStart();

        void onSuccess();

        void onProgress(int cur, int total);

        void onFail();
    }

    /**
     * Bridges decoder callbacks to this player. Completion or failure marks decoding finished, the
     * output format creates the track, input comes from the shared extractor, and decoded frames
     * go to the PCM queue.
     */
    public class AudioDecMediaCoderListener extends IMediaCoderListener.SampleMediaCoderListener {
        @Override
        public void OnCompletion() {
            Log.i(TAG, "onSuccess");
            setDecFinish(MXMAudioPlayer.this);
        }

        @Override
        public void onFail(int code, String msg) {
            Log.e(TAG, "onFail");
            setDecFinish(MXMAudioPlayer.this);
        }

        @Override
        public void onFormatOutput(MediaFormat mf) {
            Log.i(TAG, "mf:" + mf.toString());
            initAudioTrackFrom(MXMAudioPlayer.this, mf);
            getProgressListener(MXMAudioPlayer.this).onStart();
        }

        @Override
        public void getRawFrame(ByteBuffer inputBuffer, IMediaCoderListener.DataInfo dataInfo) {
            // Locking keeps read, timestamp and advance as one step. Past mRangeEnd, size -1 marks
            // the end of input: with mRangeEnd 5000, a sample at 5,001,000 µs ends decoding. At
            // end of stream, readSampleData's own -1 is passed through.
            synchronized (MXMAudioPlayer.getExtractor(MXMAudioPlayer.this)) {
                int size = getExtractor(MXMAudioPlayer.this).readSampleData(inputBuffer, 0);
                long timestamp = getExtractor(MXMAudioPlayer.this).getSampleTime();
                // Advance to the next sample.
                getExtractor(MXMAudioPlayer.this).advance();
                if (getRangeEnd(MXMAudioPlayer.this) > 0 && ((timestamp / 1000) > getRangeEnd(MXMAudioPlayer.this))) {
                    // set end
                    dataInfo.setSampleSize(-1);
                } else {
                    dataInfo.setTimeUs(timestamp);
                    dataInfo.setSampleSize(size);
                }
            }
        }

        @Override
        public boolean isFinish() {
            return getDecFinish(MXMAudioPlayer.this);
        }

        @Override
        public void putFrame(byte[] frame) throws InterruptedException {
            putPcmFrameFrom(MXMAudioPlayer.this, frame);
        }
    }

    /**
     * Used when the caller passes no listener, so callbacks run without null checks.
     */
    public class InnerLister implements IProgressListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onProgress(int cur, int total) {

        }

        @Override
        public void onFail() {

        }
    }
}
