/*
 * Plays an audio file by pulling compressed samples with MediaExtractor, decoding them with
 * MediaCodec, optionally passing the PCM through Sonic for speed or pitch change, and writing it
 * to a streaming AudioTrack. Prepare, pause, resume, seek and each decode step all run on one
 * single-thread executor, so they take effect in the order they were submitted. decodeRunnable
 * feeds and drains the codec once and then resubmits itself, which lets queued commands run
 * between steps. Progress is reported once per display frame from a Choreographer callback.
 * Callers must prepare before start or seek takes effect, and stop tears everything down after the
 * executor has finished.
 */
package com.garsaza.watermark.renderer.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Choreographer;
import android.view.Surface;

import com.garsaza.watermark.utils.audio.Sonic;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MXMAudioPlayer2 {
    private static final String TAG = "MXMAudioPlayer2";

    /**
     * Stream mode lets PCM be written to the track piece by piece as it is decoded.
     */
    private static int mMode = AudioTrack.MODE_STREAM;

    private static final int mStreamType = AudioManager.STREAM_MUSIC;
    /**
     * MediaCodec dequeue timeouts are in microseconds, so each wait is at most 5 ms.
     */
    private static final long TIME_OUT = 5000;

    /**
     * In this mode decodeRunnable feeds the codec itself; in the other mode only play(long) feeds
     * input and decodeRunnable only drains output.
     */
    public static final int PLAY_TYPE_AUTO = 1;
    public static final int PLAY_TYPE_LOCALIZATION = 2;

    private int mPlayType = PLAY_TYPE_AUTO;

    private String mFilePath;
    private volatile AudioTrack mAudioTrack;
    private MediaExtractor mExtractor;
    private int mMinBufferSize;
    /**
     * Position in ms of the next sample to be fed to the codec; it caps the reported progress.
     */
    private long mCurrentTimestamp;
    /**
     * Guards creation, submission to and shutdown of mSingleThreadExecutor.
     */
    private final Object mExecutorLock = new Object();
    private ExecutorService mSingleThreadExecutor;
    /**
     * Range bounds are in ms, and -1 means no bound; the start is applied by prepare or seekTo,
     * and an end above 0 makes decodeToPcm signal end of stream.
     */
    private long mRangeStart;
    private long mRangeEnd;
    private MediaCodec mAudioCodec;

    private long mDuration;
    public IProgressListener progressListener;
    private Timer mProgressTimer;
    /**
     * Position and uptime taken at startTimer, from which frame callbacks extrapolate progress.
     */
    private long mBaseProgressTime;
    private long mNotificationStartTime;

    /**
     * Choreographer.getInstance is per thread and needs a Looper, so the player must be built on
     * such a thread, normally the main thread.
     */
    private final Choreographer mChoreographer = Choreographer.getInstance();

    /**
     * Written on the executor thread and read in the frame callback, hence volatile.
     */
    private volatile boolean mNeedNotification;
    /**
     * While true the frame callback keeps re-posting itself; stop clears it.
     */
    private volatile boolean mViable;

    /**
     * Counts AudioTracks created minus released across all instances; used only for logging.
     */
    private static int trackCount = 0;

    private final ChoreographerCallback mChoreographerCallback = new ChoreographerCallback();

    public class ChoreographerCallback implements Choreographer.FrameCallback {
        @Override
        public void doFrame(long frameTimeNanos) {

            if (mNeedNotification) {
                // Example: resumed at 2000 ms, 500 ms ago, gives 2500, but if only samples up to
                // 2400 have been fed, 2400 is reported.
                long current = SystemClock.uptimeMillis() - mNotificationStartTime;
                if (progressListener != null) {
                    long progress = mBaseProgressTime + current;
                    if (progress > mCurrentTimestamp) {
                        progress = mCurrentTimestamp;
                    }

                    progressListener.onProgress(mDuration, progress);
                } else {
                    // Without a listener, reporting is switched off until the next startTimer.
                    stopTimer();
                }
            }

            if (mViable) {
                // Frame callbacks fire once, so the callback must post itself again for the next
                // frame.
                mChoreographer.postFrameCallback(this);
            }
        }
    }

    public MXMAudioPlayer2() {
        this(null);
    }
    public MXMAudioPlayer2(String src) {
        this(src, MXMAudioPlayer2.PLAY_TYPE_AUTO);
    }
    public MXMAudioPlayer2(String src,int playType) {
        this(src, playType, -1, -1);
    }

    /**
     * Range bounds of -1 disable seeking at prepare and the end check in decodeToPcm.
     */
    public MXMAudioPlayer2(String src,int playType, long rangeStart, long rangeEnd) {
        super();
        mFilePath = src;
        mPlayType = playType;
        mRangeStart = rangeStart;
        mRangeEnd = rangeEnd;
        // Zero-capacity buffer; getSpeedBuffer replaces it with a larger one when Sonic output
        // needs more room.
        mSonicByteBuffer = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());
        mSonicShortBuffer = mSonicByteBuffer.asShortBuffer();

        mViable = true;
        // The callback runs from construction, but reports nothing until startTimer sets
        // mNeedNotification.
        mChoreographer.postFrameCallback(mChoreographerCallback);
    }

    public String getAudioPath() {
        return mFilePath;
    }

    /**
     * Returns a percentage, not ms: 3000 of 12000 gives 25. mDuration must be nonzero, that is,
     * set by prepare, since long division by zero throws.
     */
    public long getCurrentPosition() {
        return 100L * mCurrentTimestamp / mDuration;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * Always false in PLAY_TYPE_LOCALIZATION mode, whatever the track state.
     */
    public boolean isPlaying() {
        if (mPlayType == PLAY_TYPE_AUTO && mAudioTrack != null) {
            if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                return true;
            }
        }
        return false;
    }

    /**
     * prepare can return without creating the codec when the path is null, the file is missing or
     * it has no audio track.
     */
    public boolean isPrepared() {
        return mAudioCodec != null;
    }

    public interface OnPreparedListener {
        void onPrepared(MXMAudioPlayer2 player);
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayType {}

    /**
     * Queued behind any pending decode step, so audio already being written finishes first.
     */
    public void pause() {
        synchronized (mExecutorLock) {
            if (mSingleThreadExecutor != null && !mSingleThreadExecutor.isShutdown()) {
                mSingleThreadExecutor.execute(mPauseRunnable);
            }
        }
    }
    /**
     * return
     * pts ms, or -1 at end of stream
     **/
    public long play(long pts) {
        // Feeds at most one sample to the codec and returns the next sample's time in ms, -1 once
        // end of stream has been queued, or pts unchanged if not prepared; decoded output is
        // drained by decodeRunnable.
        long ts = pts;
        if (mExtractor != null && mAudioCodec != null) {
            ts = decodeToPcm();
        }
        return ts;
    }
    /**
     * The listener is called in finally, so also after a failed prepare, and on the executor
     * thread; check isPrepared there.
     */
    public void prepareAsync(OnPreparedListener onPreparedListener) {
        synchronized (mExecutorLock) {
            if (mSingleThreadExecutor == null) {
                mSingleThreadExecutor = Executors.newSingleThreadExecutor();
            }
            mSingleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(MXMAudioPlayer2.this);
                        }
                    }
                }
            });
        }
    }

    /**
     * Prepares on the caller's thread but still creates the executor, because pause, resume and
     * seekTo only submit to an existing one.
     */
    public void prepareSync() {
        try {
            synchronized (mExecutorLock) {
                if (mSingleThreadExecutor == null) {
                    mSingleThreadExecutor = Executors.newSingleThreadExecutor();
                }
            }
            prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resume is queued before the decode step so a paused track is playing again when that step
     * checks its state.
     */
    public void resume() {
        if (mExtractor == null) {
            return;
        }
        synchronized (mExecutorLock) {
            if (mSingleThreadExecutor != null && !mSingleThreadExecutor.isShutdown()) {
                mSingleThreadExecutor.execute(mResumeRunnable);
                mSingleThreadExecutor.execute(decodeRunnable);
            }
        }
    }

    /**
     * Before prepare, the position is only stored as the range start, and prepare seeks there.
     */
    public void seekTo(final long position) {
        Log.i(TAG, "seekTo ");
        if (mExtractor == null) {
            Log.i(TAG, "seekTo mExtractor == null ");
            mRangeStart = position;
            return;
        }
        synchronized (mExecutorLock) {
            Log.i(TAG, "seekTo mExecutorLock");
            if (mSingleThreadExecutor != null && !mSingleThreadExecutor.isShutdown()) {
                Log.i(TAG, "mSingleThreadExecutor != null");
                mSingleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (mExtractor == null) {
                            return;
                        }
                        mRangeStart = position;
                        // Position is rounded down to 100 ms and converted to microseconds: 12345
                        // becomes 12,300,000.
                        Log.i(TAG, "mExtractor seekTo = " + position / 100 * 100 * 1000);

                        mExtractor.seekTo(position / 100 * 100 * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        // Pausing and flushing drops PCM queued from the old position; it only
                        // happens while the track is playing.
                        if (mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                            mAudioTrack.pause();
                            mAudioTrack.flush();
                            mAudioTrack.play();
                        }
                        // Drops samples fed but not yet decoded so output restarts at the new
                        // position.
                        if (mAudioCodec != null) {
                            mAudioCodec.flush();
                        }
                    }
                });
            }
        }
        // Set at once on the caller's thread so progress shows the target before the queued seek
        // runs.
        mCurrentTimestamp = position;
    }

    /**
     * Takes a fraction of the duration: 0.5 of 12000 ms seeks to 6000. An integer argument selects
     * the long overload instead.
     */
    public void seekTo(float position) {
        seekTo((long) (position * mDuration));
    }

    public void setDataSource(String src) {
        mFilePath = src;
    }

    public void setProgressListener(IProgressListener listener) {
        progressListener = listener;

    }
    public void setRangeEnd(long rangeEnd) {
        mRangeEnd = rangeEnd;
    }

    public void setRangeStart(long rangeStart) {
        mRangeStart = rangeStart;
    }

    private float mSpeed = 1.0f;
    /**
     * Clamped to 0.1 to 8.0; only read when the track is created, so it must be set before
     * playback starts.
     */
    public void setSpeed(float speed) {
        mSpeed = Math.max(0.1f, Math.min(speed, 8.0f));
    }

    private float mPitch = 1.0f;
    public void setPitch(float pitch) {
        mPitch = Math.max(0.1f, Math.min(pitch, 8.0f));
    }

    private float mVolume = 1.0f;
    /**
     * Scales by the platform maximum; the value is kept for a track created later and applied now
     * if one exists.
     */
    public void setVolume(float volume) {

        float max = AudioTrack.getMaxVolume();
        float min = AudioTrack.getMinVolume();

        Log.i(TAG, "maxVolume = " + max + " minVolume = " + min);

        mVolume = volume * max;
        if (mAudioTrack != null) {
            mAudioTrack.setVolume(mVolume);
        }
    }

    public void start() {
        resume();
    }

    /**
     * shutdown lets queued tasks finish and makes decodeRunnable stop resubmitting; releasing
     * waits for termination so no task touches a released codec, track or extractor.
     */
    public void stop() {
        if (mSingleThreadExecutor != null && !mSingleThreadExecutor.isShutdown()) {
            synchronized (mExecutorLock) {
                mSingleThreadExecutor.shutdown();
            }
            try {
                mSingleThreadExecutor.awaitTermination(3600, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mSingleThreadExecutor = null;
        }
        stopTimer();
        releaseAudioCodec();
        stopAudioTrack();
        if (this.mExtractor != null) {
            this.mExtractor.release();
            this.mExtractor = null;
        }
        // Ends the frame callback's re-posting after its next frame.
        mViable = false;
        Log.i(TAG, "stop succ!!");
    }

    /**
     * Defaults, replaced from the decoder's output format in initAudioTrack.
     */
    private int mSampleRateInHz = 44100;
    private int mChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
    private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Created in startDecoder and reused for every output dequeue.
     */
    private MediaCodec.BufferInfo mBufferInfo;
    private ByteBuffer[] mInputBuffers;

    private ByteBuffer[] mOutputBuffers;

    /**
     * When no input buffer frees up within the timeout, nothing is fed and the current position is
     * returned. Exceptions are caught, so a failed step also returns the current position.
     */
    private long decodeToPcm() {
        if (mExtractor != null && this.mAudioCodec != null) {
            boolean isEof = false;
            try {
                int inputBufferId = this.mAudioCodec.dequeueInputBuffer(TIME_OUT);
                if (inputBufferId >= 0) {
                    ByteBuffer inputBuffer = this.mAudioCodec.getInputBuffer(inputBufferId);
                    int sampleSize = mExtractor.readSampleData(inputBuffer, 0);

                    // Read before advance so the queued buffer carries this sample's time.
                    long timestampUS = mExtractor.getSampleTime();
                    long timestampMS = timestampUS / 1000;

                    mExtractor.advance();
                    // readSampleData gives -1 past the last sample. With mRangeEnd 10000, a sample
                    // at 10020 ms also ends the stream, as an empty buffer flagged end of stream.
                    if (sampleSize <= 0 || (mRangeEnd > 0 && timestampMS >= mRangeEnd)) {
                        Log.i(TAG, "mRangeEnd = " + mRangeEnd + " timestamp = " + timestampMS);
                        isEof = true;
                        this.mAudioCodec.queueInputBuffer(
                                inputBufferId,
                                0,
                                0,
                                0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        this.mAudioCodec.queueInputBuffer(
                                inputBufferId,
                                0,
                                sampleSize,
                                timestampUS,
                                0);
                    }
                    // After advance() this is the next sample's time. At the end of data
                    // getSampleTime() returns -1, and the last position is kept.
                    long nextSampleTimeUS = mExtractor.getSampleTime();
                    if (nextSampleTimeUS >= 0) {
                        mCurrentTimestamp = nextSampleTimeUS / 1000;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isEof ? -1 : mCurrentTimestamp;
        }
        return mCurrentTimestamp;
    }

    private ByteBuffer mSonicByteBuffer;
    private ShortBuffer mSonicShortBuffer;
    private Sonic mSonic;

    /**
     * Drains decoded output until none arrives within the timeout or end of stream is seen, and
     * returns true only in the latter case. Blocking writes pace this loop to the track's playback
     * rate.
     */
    private boolean playAudio() {
        boolean isEof = false;
        boolean isOutputEos = false;
        while (!isOutputEos) {
            try {
                // Reset so flags from an earlier buffer are not read after an INFO code, which
                // does not fill the info.
                mBufferInfo.set(0, 0, 0, 0);
                int outputBufferId = this.mAudioCodec.dequeueOutputBuffer(mBufferInfo, TIME_OUT);
                if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    break;
                }
                switch (outputBufferId) {
                    // The first format change creates and starts the track with the decoder's real
                    // sample rate and channel count.
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        MediaFormat newFormat = mAudioCodec.getOutputFormat();
                        Log.i(TAG, "dequeueOutputBuffer INFO_OUTPUT_FORMAT_CHANGED!");
                        initAudioTrack(newFormat);
                        break;
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        Log.i(TAG, "dequeueOutputBuffer INFO_OUTPUT_BUFFERS_CHANGED!");
                        break;
                    default:

                        ByteBuffer byteBuffer = mAudioCodec.getOutputBuffer(outputBufferId);
                        // Output decoded before the track exists is released without being played.
                        if (mAudioTrack != null) {

                            byteBuffer = getSpeedBuffer(byteBuffer);

                            if (byteBuffer != null) {

                                long startMS = SystemClock.uptimeMillis();

                                mAudioTrack.write(byteBuffer, byteBuffer.limit(), AudioTrack.WRITE_BLOCKING);

                            } else {
                                Log.i(TAG, "getSpeedBuffer get fail !!!!");
                            }
                        }
                        // Must be released after the write so the codec can reuse the buffer.
                        mAudioCodec.releaseOutputBuffer(outputBufferId, false);
                        break;
                }

                // Sonic may still hold samples; queueEndOfStream makes it emit them before flush
                // clears it.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {

                    if (mSonic != null) {
                        mSonic.queueEndOfStream();
                        ByteBuffer byteBuffer = getSpeedBuffer();
                        if (byteBuffer != null) {
                            mAudioTrack.write(byteBuffer, byteBuffer.limit(), AudioTrack.WRITE_BLOCKING);
                        } else {
                            Log.i(TAG, "endOfSTREAM getSpeedBuffer get fail !!!!");
                        }
                        mSonic.flush();
                    }

                    isEof = true;
                    if (progressListener != null) {
                        progressListener.OnCompletion();
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return isEof;
            }
        }
        return isEof;
    }

    /**
     * With Sonic, the decoded bytes are read as 16-bit samples, and null is returned while Sonic
     * has no output ready; without Sonic the codec's own buffer is returned.
     */
    private ByteBuffer getSpeedBuffer(ByteBuffer byteBuffer) {
        if (mSonic != null) {
            mSonic.queueInput(byteBuffer.asShortBuffer());
            return getSpeedBuffer();
        }
        return byteBuffer;
    }

    /**
     * getOutputSize is used as a byte count for both capacity and limit. Example: capacity 4096
     * and 6000 available reallocates to 6000; a later 2000 reuses it with limit 2000.
     */
    private ByteBuffer getSpeedBuffer() {
        if (mSonic != null) {
            int available = mSonic.getOutputSize();
            if (available > 0) {
                if (mSonicByteBuffer.capacity() < available) {
                    mSonicByteBuffer = ByteBuffer.allocateDirect(available).order(ByteOrder.nativeOrder());
                    mSonicShortBuffer = mSonicByteBuffer.asShortBuffer();
                } else {
                    ((Buffer) mSonicByteBuffer).clear();
                    ((Buffer) mSonicShortBuffer).clear();
                }
                mSonic.getOutput(mSonicShortBuffer);
                ((Buffer) mSonicByteBuffer).limit(available);
                return mSonicByteBuffer;
            }
        }
        return null;
    }

    /**
     * One decode step, submitted again until end of stream. It only runs while the track is not
     * yet created or is playing, so after pause the step does nothing and the chain ends until
     * resume submits it again.
     */
    public final Runnable decodeRunnable = new Runnable() {
        @Override
        public void run() {
            // An interrupted executor thread, as from shutdownNow, ends the chain.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            if (mAudioTrack == null || (mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                if (mPlayType == PLAY_TYPE_AUTO) {
                    decodeToPcm();
                }
                boolean isEof = playAudio();
                if (!isEof) {
                    synchronized (mExecutorLock) {
                        if (!mSingleThreadExecutor.isShutdown()) {
                            mSingleThreadExecutor.execute(decodeRunnable);
                        }
                    }
                }
            }
        }
    };

    /**
     * Exceptions are ignored so stop still goes on to release the track and extractor.
     */
    private void releaseAudioCodec() {
        try {
            if (this.mAudioCodec != null) {
                this.mAudioCodec.stop();
                this.mAudioCodec.release();
                this.mAudioCodec = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only a playing track is stopped; release happens in any state.
     */
    private void stopAudioTrack() {
        if (this.mAudioTrack != null) {
            if (this.mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                this.mAudioTrack.stop();
            }
            this.mAudioTrack.release();
            this.mAudioTrack = null;
            trackCount--;
            Log.i(TAG, "B static trackCount = " + trackCount);
        }
    }

    /**
     * Flushing the track and codec discards PCM and samples not yet played, so resume continues
     * from the extractor's next unread sample.
     */
    private Runnable mPauseRunnable = new Runnable() {
        @Override
        public void run() {
            stopTimer();
            if (mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                mAudioTrack.pause();
                mAudioTrack.flush();
                mAudioCodec.flush();
            }
        }
    };

    /**
     * On first start no track exists yet; initAudioTrack starts it when it is created.
     */
    private Runnable mResumeRunnable = new Runnable() {
        @Override
        public void run() {
            startTimer();
            if (mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                mAudioTrack.play();
            }
        }
    };

    private void stopTimer() {
        mNeedNotification = false;
    }

    private void startTimer() {
        // Example: resuming at 4000 ms makes the next frames report 4000 plus elapsed ms.
        mBaseProgressTime = mCurrentTimestamp;
        mNotificationStartTime = SystemClock.uptimeMillis();
        mNeedNotification = true;
    }

    /**
     * The decoder is chosen by the track's MIME type and configured without a surface or crypto.
     */
    private void startDecoder(MediaFormat format) throws IOException {
        String mimetype = format.getString(MediaFormat.KEY_MIME);
        this.mAudioCodec = MediaCodec.createDecoderByType(mimetype);
        this.mAudioCodec.configure(format, (Surface)null, (MediaCrypto)null, 0);
        this.mAudioCodec.start();
        this.mBufferInfo = new MediaCodec.BufferInfo();
        Log.i(TAG, "New decode codec start:" + format.toString());
    }

    /**
     * Runs once; a later format change leaves the existing track and Sonic as they are.
     */
    private void initAudioTrack(MediaFormat format) {
        if (mAudioTrack != null) {
            Log.i(TAG, "mAudioTrack != null");
            return;
        }
        mSampleRateInHz = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // Other channel counts keep the previous configuration, mono by default.
        switch (channelCount) {
            case 1:
                mChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case 2:
                mChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            case 4:
                mChannelConfig = AudioFormat.CHANNEL_OUT_QUAD;
                break;
            default:
                break;
        }
                // The PCM encoding key may be absent, in which case 16-bit stays.
                try {
            mAudioFormat = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
        } catch (Exception e) {
        }

        Log.i(TAG, "mSampleRateInHz = " + mSampleRateInHz);
        Log.i(TAG, "channelCount = " + channelCount);
        Log.i(TAG, "mAudioFormat = " + mAudioFormat);

        mMinBufferSize = AudioTrack.getMinBufferSize(
                mSampleRateInHz,
                mChannelConfig,
                mAudioFormat);

        mAudioTrack = new AudioTrack(mStreamType, mSampleRateInHz,
                mChannelConfig, mAudioFormat,
                mMinBufferSize, mMode);
        mAudioTrack.setVolume(mVolume);
        trackCount++;
        Log.i(TAG, "A static trackCount = " + trackCount);

        // wait briefly for the track to finish initializing before starting playback
        for (int i = 0; i < 5; i++) {
            if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                mAudioTrack.play();
                break;
            }
            System.gc();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        // Sonic is used only when speed or pitch differ from 1; otherwise decoded PCM goes to the
        // track as is.
        if (mSpeed != 1 || mPitch != 1) {
            mSonic = new Sonic(mSampleRateInHz, channelCount, mSpeed, mPitch, mSampleRateInHz);
        }
    }

    private void initTimer(long current) {
        final long duration = current;
        mProgressTimer = new Timer();
        mProgressTimer.schedule(new TimerTask() {
            final long startTime = SystemClock.uptimeMillis();
            @Override
            public void run() {
                long current = SystemClock.uptimeMillis() - startTime;
                Log.i(TAG, "current = " + current);
                if (progressListener != null) {
                    long progress = duration + current;
                    if (progress > mCurrentTimestamp) {
                        progress = mCurrentTimestamp;
                    }

                    Log.i(TAG, "onProgress progress = " + progress);
                    progressListener.onProgress(mDuration, progress);
                } else {
                    stopTimer();
                }

            }
        }, 0, (long) (1000.0f / 40));
    }

    /**
     * Returns quietly on a null path or missing file, leaving the player unprepared. Only the
     * first track whose MIME starts with "audio" is selected and decoded.
     */
    private void prepare() throws IOException {
        if (mFilePath == null) {
            return;
        }
        if (!new File(mFilePath).exists()) {
            Log.e(TAG, "mFilePath:" + mFilePath + "not exists");
            return;
        }

        this.mExtractor = new MediaExtractor();
        Log.i(TAG,"prepare mSrcFilePath = " + mFilePath);
        this.mExtractor.setDataSource(mFilePath);
        // This local trackCount holds the file's track count and hides the static field of the
        // same name.
        int trackCount = mExtractor.getTrackCount();
        Log.i(TAG, "numTracks = " + trackCount);
        for(int i = 0; i < trackCount; ++i) {
            MediaFormat format = this.mExtractor.getTrackFormat(i);
            String mimeType = format.getString(MediaFormat.KEY_MIME);
            if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("audio")) {
                this.mExtractor.selectTrack(i);
                try {
                    // Track duration is in microseconds; when the key is missing getLong throws
                    // and MediaPlayer, which reports ms, is used instead.
                    mDuration = format.getLong(MediaFormat.KEY_DURATION) / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(mFilePath);
                        mediaPlayer.prepare();
                        mDuration = mediaPlayer.getDuration();
                    } finally {
                        mediaPlayer.release();
                    }
                }
                Log.i(TAG, "mDuration = " + mDuration);

                startDecoder(format);
                // The range start is rounded down to 100 ms and turned into microseconds: 2550
                // becomes 2,500,000.
                if (mRangeStart > 0) {
                    mExtractor.seekTo(mRangeStart / 100 * 100 * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }

                break;
            }
        }
    }
}
