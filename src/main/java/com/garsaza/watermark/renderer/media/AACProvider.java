/*
 * Turns the first audio track of a source file into AAC buffers for an IProviderListener,
 * optionally limited to a millisecond range. start() opens the file with MediaExtractor. An AAC
 * track is pushed as-is on its own thread with ADTS headers skipped; any other audio runs through
 * AudioDecoder on one thread and AACEncoder on another. The decoder's listener starts the encoder
 * once the decoded format is known, and decoded PCM passes between the two through the queue in
 * AbsAudioProvider. isDecFinish and isEncFinish together decide when onFinish fires, and stop()
 * interrupts and joins the threads before releasing the extractor.
 */
package com.garsaza.watermark.renderer.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.IntDef;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

/****************
 * AAC音频编解码提供者
 ****************/

public class AACProvider extends AbsAudioProvider {
    private static final String TAG = "MXMAACProvider";
    /*****************数据类型****************/
    public static final int SRC_DATA_TYPE_IGNORE = 0;
    public static final int SRC_DATA_TYPE_AAC = 1;
    public static final int SRC_DATA_TYPE_PCM = 2;
    public static final int SRC_DATA_TYPE_MP3 = 4;

    @IntDef({
            SRC_DATA_TYPE_MP3, SRC_DATA_TYPE_PCM, SRC_DATA_TYPE_AAC
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /*****************数据类型****************/


    private MediaExtractor mExtractor;
    private String mSrcFilePath;

    /**
     * Set when the decode side completes. The encoder uses it to end its
     * input.
     */
    private boolean isDecFinish;
    private boolean isEncFinish;
    /**
     * Track length in milliseconds, read from the format or, failing that, from MediaPlayer.
     */
    private long mDuration;

    private AudioDecoder mAudioDecoder;
    private Thread mDecThread;
    private Thread mEncThread;
    /**
     * Thread for the direct AAC push path; it stays null when the track is decoded instead.
     */
    private Thread mAACThread;

    /**
     * Range bounds in milliseconds. A start of zero or below means no seek, and an end of zero or
     * below means no end limit.
     */
    private long mRangeStart;
    private long mRangeEnd;

    public AACProvider(String srcFilePath, IProviderListener listener) {
        this(srcFilePath, 0, -1, -1, listener);
    }

    public AACProvider(String srcFilePath, @Type int type, IProviderListener listener) {
        this(srcFilePath, type, -1, -1, listener);
    }


    public AACProvider(String srcFilePath, @Type int type, long rangeStart, long rangeEnd, IProviderListener listener) {
        super(listener);
        this.mSrcFilePath = srcFilePath;
        this.mRangeStart = rangeStart;
        this.mRangeEnd = rangeEnd;
    }


    /**
     * Kept as a field so that prepareExtractor() can hand it to a Thread.
     */
    private Runnable aacPushRunnable = this::runAacPush;

    private void runAacPush() {

        // One 100 KiB buffer is reused for every sample, so each sample must fit in it.
        ByteBuffer buffer = ByteBuffer.allocate(100*1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int headLen = 7;
        int skipLen = 0;

        long startSimpleTime = 0;


        final byte[] head = new byte[2];
        // The start is rounded down to whole 100 ms: 1234 ms becomes 1200 ms, a seek to 1200000 µs
        // at the nearest sync sample. The sample time landed on is kept and subtracted from every
        // output timestamp, so the first one is near zero.
        if (mRangeStart > 0) {
            long startMS = mRangeStart / 100 * 100;
            mExtractor.seekTo(startMS * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            startSimpleTime = mExtractor.getSampleTime();
        }

        while (!Thread.currentThread().isInterrupted()) {
            // Stops once the extractor has been cleared.
            if (mExtractor == null) {
                return;
            }

            buffer.clear();
            int sampleSize = mExtractor.readSampleData(buffer, 0);
            long presentationTimeUs = mExtractor.getSampleTime();
            mExtractor.advance();

            long presentationTimeMs = presentationTimeUs / 1000;


            // A size of two or less covers end of stream (readSampleData returns -1) and any
            // sample too short for the two header bytes read below. Reaching mRangeEnd also ends
            // the loop. Both flags are set together, because this path has no decoder or encoder
            // to report them.
            if (sampleSize <= 2 || (mRangeEnd > 0 && presentationTimeMs >= mRangeEnd)) {
                isDecFinish = true;
                isEncFinish = true;
                listener.onFinish();
                break;
            }


            /*
             ADTS帧头：前12位为同步字 0xFFF，
             protection_absent 位为1时无CRC校验，头长7字节，否则为9字节
             */
            head[0] = buffer.get();
            // The two get() calls move the buffer position to 2.
            head[1] = buffer.get();
            if (0xff == (head[0] & 0xff)) {
                if (0xf0 == (0xf0 & head[1])) {
                    // The low bit of the second byte is protection_absent. Example: 0xFF 0xF1
                    // gives headLen 7, so a 371-byte sample is passed with offset 7 and size 364.
                    headLen = (0x01 & head[1]) != 0 ? 7 : 9;
                    Log.i(TAG, String.format("head[1] = 0x%x", head[1]));
                } else {
                    // Without the sync word the whole sample is passed, with offset 0.
                    headLen = 0;
                }
            } else {
                headLen = 0;
            }
            skipLen = headLen;
            info.size = sampleSize - skipLen;
            info.offset = skipLen;
            // Relative to the sample found by the start seek, or absolute when no seek was made.
            info.presentationTimeUs = presentationTimeUs - startSimpleTime;
            try {
                // An interrupt from the listener ends the push loop.
                listener.onOutputBuffer(buffer, info);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }

        }
        Log.i(TAG, "aacPushRunnable over");
    }


    private void release() {
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
    }


    /**
     * Seeks the same way as the AAC path, then runs AudioDecoder on mDecThread, which is started
     * only once.
     */
    private void startDecoder(MediaFormat format) {

        if (mRangeStart > 0) {
            long startMS = mRangeStart / 100 * 100;
            mExtractor.seekTo(startMS * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }
        mAudioDecoder = new AudioDecoder(format, new AudioDecMediaCoderListener());
        if (mDecThread == null) {
            mDecThread = new Thread(mAudioDecoder);
            mDecThread.start();
        }

        Log.i(TAG, "New format " + format.toString());
    }

    /**
     * Called from the decoder listener once the decoded PCM format is known, so the encoder gets
     * the decoder's sample rate, channel count and PCM encoding.
     */
    private void startEncoder(MediaFormat newFormat) {
        AACEncoder aacEncoder = new AACEncoder(new AudioEncMediaCoderListener());
        int sampleRate = newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // Kept when the format has no PCM encoding key, because getInteger then throws and the
        // exception is ignored.
        int pcmEncoding = 2;
        try {
            pcmEncoding = newFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
        } catch (Exception ignore) {
        }
        int channelCount = newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        aacEncoder.setAudioParams(sampleRate, pcmEncoding, channelCount);
        mEncThread = new Thread(aacEncoder);
        mEncThread.start();
        Log.i(TAG, "New format " + newFormat.toString());

    }

    @Override
    public boolean isFinish() {
        // Both sides must have finished; the AAC push path sets both flags at once.
        return isEncFinish && isDecFinish;
    }


    /**
     * Only the first track whose MIME type starts with audio is used, and the loop breaks after
     * it. If the file has no such track, no thread starts.
     */
    public final void prepareExtractor() throws IOException {
        mExtractor = new MediaExtractor();
        Log.i(TAG, "prepare mSrcFilePath = " + mSrcFilePath);
        mExtractor.setDataSource(mSrcFilePath);

        int numTracks = mExtractor.getTrackCount();
        Log.i(TAG, "numTracks = " + numTracks);
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = mExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);

            if (!TextUtils.isEmpty(mime) && mime.startsWith("audio")) {
                mExtractor.selectTrack(i);
                try {
                    // KEY_DURATION is in microseconds; dividing by 1000 gives milliseconds, the
                    // same unit as MediaPlayer.getDuration() below.
                    mDuration = format.getLong(MediaFormat.KEY_DURATION) / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(mSrcFilePath);
                        mediaPlayer.prepare();
                        mDuration = mediaPlayer.getDuration();
                    } finally {
                        mediaPlayer.release();
                    }
                }

                // The track is already AAC, so its own format goes to the listener and no decoder
                // or encoder is built.
                if (mime.startsWith(MediaFormat.MIMETYPE_AUDIO_AAC)) {
                    //AAC数据直接推流，不经过解码
                    listener.onOutputFormat(format);
                    mAACThread = new Thread(aacPushRunnable);
                    mAACThread.start();
                    break;
                }

                startDecoder(format);
                Log.i(TAG, "New decode codec start:" + format.toString());
                break;


            }
        }
    }

    public void setRangeTime(long start, long end) {
        mRangeStart = start;
        mRangeEnd = end;
    }

    @Override
    public boolean start() {
        boolean res = false;
        IProviderListener listener = this.listener;
        if (listener != null) {
            try {
                prepareExtractor();
                res = true;
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "prepare error msg:" + e.getMessage());
                return false;
            }
        }
        return res;
    }

    @Override
    public void stop() {
        if (mDecThread != null) {

            mDecThread.interrupt();
            try {
                mDecThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, "e:", e);
            }

        }


        if (mEncThread != null) {
            mEncThread.interrupt();
            try {
                mEncThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, "e:", e);
            }

        }

        if (mAACThread != null) {
            mAACThread.interrupt();
            try {
                mAACThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                mAACThread = null;
            }
        }

        synchronized (this) {
            if (mExtractor != null) {
                mExtractor.release();
                mExtractor = null;
            }
        }

    }


    /**
     * Connects AudioDecoder to this provider: it serves extractor samples, takes decoded PCM, and
     * starts the encoder when the decoded format arrives.
     */
    public class AudioDecMediaCoderListener extends IMediaCoderListener.SampleMediaCoderListener {
        @Override
        public void onFormatOutput(MediaFormat newFormat) {
            startEncoder(newFormat);
        }

        @Override
        public boolean isFinish() {
            return isDecFinish;
        }

        @Override
        public void onFail(int result, String msg) {
            // A failure on either side reaches the provider listener as a plain onFail(), without
            // the code or message.
            AACProvider.this.listener.onFail();
        }

        @Override
        public void OnCompletion() {
            // Each side sets its own flag, so onFinish fires from whichever side completes second.
            isDecFinish = true;
            if (isEncFinish && isDecFinish) {
                AACProvider.this.listener.onFinish();
            }
        }

        /**
         * Sets sampleSize to -1 once a sample at or past mRangeEnd is read.
         */
        @Override
        public void getRawFrame(ByteBuffer buffer, DataInfo dataInfo) {
            int sampleSize;
            long sampleTime;
            synchronized (this) {
                sampleSize = mExtractor.readSampleData(buffer, 0);
                sampleTime = mExtractor.getSampleTime();
                //下次进行读取
                mExtractor.advance();

                long time = sampleTime / 1000;
                // Example: with mRangeEnd 5000, a sample at 5000000 µs gives time 5000, which ends
                // the input.
                if (mRangeEnd > 0 && time >= mRangeEnd) {
                    dataInfo.setSampleSize(-1);
                    return;
                }

            }
            dataInfo.setTimeUs(sampleTime);
            // At end of stream readSampleData itself returns -1, which passes through as the
            // sample size.
            dataInfo.setSampleSize(sampleSize);

        }

        @Override
        public void putFrame(byte[] buffer) throws InterruptedException {
            // Decoded PCM goes into mBufferQueue, where the encoder's getRawFrame() polls it; the
            // call blocks while the queue is full.
            putBufferFrame(buffer);
        }
    }

    /**
     * Connects AACEncoder to this provider: it takes PCM from mBufferQueue and passes the encoded
     * AAC and its format to the provider listener.
     */
    public class AudioEncMediaCoderListener extends IMediaCoderListener.SampleMediaCoderListener {
        @Override
        public void onFormatOutput(MediaFormat mediaFormat) {
            AACProvider.this.listener.onOutputFormat(mediaFormat);
        }

        @Override
        public boolean isFinish() {
            // Reports the decoder's flag, so the encoder ends its input once the queue is empty
            // and decoding is done.
            return isDecFinish;
        }

        @Override
        public void onFail(int result, String msg) {
            AACProvider.this.listener.onFail();
        }

        @Override
        public void OnCompletion() {
            isEncFinish = true;
            if (isEncFinish && isDecFinish) {
                AACProvider.this.listener.onFinish();
            }
        }

        @Override
        public byte[] getRawFrame() {
            // Returns null when the queue is empty, which makes the encoder sleep 10 ms and retry.
            return pollBufferFrame();
        }

        @Override
        public void putFrame(byte[] buffer) throws InterruptedException {
            putRawFrame(buffer);
        }

        @Override
        public void onOutputBuffer(ByteBuffer outputBuffer, MediaCodec.BufferInfo info) throws InterruptedException {
            AACProvider.this.listener.onOutputBuffer(outputBuffer, info);
        }
    }
}
