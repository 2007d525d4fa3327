/*
 * Decodes the first video track of a media file onto a caller-supplied Surface, from a start time
 * to an end time given in milliseconds, one displayed frame per process() call. start() must run
 * first: it stores the surface and target frame rate, opens the extractor and codec through
 * initImp(), seeks, and renders the first kept frame. Each later process() call feeds compressed
 * samples in and pulls decoded frames out. It drops frames before the start time and thins the
 * rest to the target rate. At end of stream it fires onDecFinish(), and release() frees the codec
 * and extractor.
 */
package com.garsaza.watermark.renderer.video.converter;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoDecoder {

    private static final String TAG = "VideoDecoder";

    private MediaCodec mDecoder;

    private final String mPath;
    private MediaExtractor mExtractor;
    /**
     * Track duration in microseconds, or 0 when neither the track format nor MediaPlayer can
     * supply it.
     */
    private long mDuration;
    private Surface mSurface;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private long mStartTime;
    private long mEnd;
    private int mDstFps;
    /**
     * Only every keepUnit-th frame at or after the start time is rendered; the default of 1 keeps
     * every frame.
     */
    private long keepUnit = 1;
    /**
     * Counts decoded frames at or after the start time; it is never reset, so the thinning pattern
     * carries across process() calls.
     */
    private long frameIndex;
    /**
     * Once inputEndOfStream is set no more samples are queued; once outputEndOfStream is set every
     * later process() call returns at once.
     */
    private boolean inputEndOfStream, outputEndOfStream;

    private @NonNull final IDecoderListener listener;
    private long mStart;

    private int testInCount, testOutCount;

    public interface IDecoderListener {
        void onDecFinish();

        void onDecFail();
    }

    public VideoDecoder(String path, long start, long end, @NonNull IDecoderListener listener) {
        mPath = path;
        mStart = start;
        mEnd = end;
        this.listener = listener;

        testInCount = testOutCount = 0;
    }

    /**
     * KEY_DURATION is in microseconds and getLong throws when the key is absent. The MediaPlayer
     * fallback reports milliseconds, hence the factor of 1000, and it yields 0 if the file cannot
     * be prepared.
     */
    private long getVideoDuration(MediaExtractor mediaExtractor, int selectTrack, String originPath) {
        MediaFormat videoFormat = mediaExtractor.getTrackFormat(selectTrack);
        long duration = 0;
        try {
            duration = videoFormat.getLong(MediaFormat.KEY_DURATION);
        } catch (Exception e) {
            e.printStackTrace();
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(originPath);
                mediaPlayer.prepare();
                duration = mediaPlayer.getDuration() * 1000L;
            } catch (IOException e1) {
                return 0;
            } finally {
                mediaPlayer.release();
            }
        }

        return duration;
    }

    private void initImp() throws IOException {
        mExtractor = new MediaExtractor();
        Log.i(TAG, "mPath = " + mPath);
        mExtractor.setDataSource(mPath);

        // find video track
        int selectTrack = selectTrack(mExtractor);
        // Sample time of the track's first sample, read before the seek below moves the extractor.
        mStartTime = mExtractor.getSampleTime();
        Log.i(TAG, "mStartTime = " + mStartTime);
        mDuration = getVideoDuration(mExtractor, selectTrack, mPath);
        mDecoder = startDecoder(mExtractor, selectTrack, mSurface);

        MediaFormat format = mExtractor.getTrackFormat(selectTrack);
        int srcFrameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
        // Integer division, e.g. a 30 fps source with dstFps 15 gives keepUnit 2, while 25 fps
        // with dstFps 15 gives 1, so no frames are dropped.
        if (srcFrameRate > mDstFps) {
            this.keepUnit = srcFrameRate / mDstFps;
        }

        // mStart is in milliseconds and seekTo takes microseconds. Mode 0 is
        // SEEK_TO_PREVIOUS_SYNC, so decoding may begin before mStart; process() discards those
        // early frames.
        mExtractor.seekTo(mStart * 1000, 0);
        Log.i(TAG, "process start = " + mExtractor.getSampleTime());
        Log.i(TAG, "mStartTime  initImp end");
    }

    /**
     * Selects the first track whose MIME type starts with "video/" and returns its index, or -1
     * when there is none.
     */
    private int selectTrack(MediaExtractor extractor) {
        for (int index = 0; index < extractor.getTrackCount(); index++) {
            MediaFormat format = extractor.getTrackFormat(index);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                extractor.selectTrack(index);
                return index;
            }
        }
        return -1;
    }

    /**
     * Passing the surface makes the codec render output buffers there instead of returning pixels.
     * If configure or start throws, the codec is released before the exception is rethrown, so it
     * is not leaked.
     */
    private MediaCodec startDecoder(MediaExtractor extractor, int selectTrack, Surface surface) throws IOException {
        MediaFormat mediaFormat = extractor.getTrackFormat(selectTrack);
        // create decoder
        MediaCodec decoder = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
        // configure decoder
        try {
            decoder.configure(mediaFormat, surface, null, 0);
            decoder.start();
        } catch (RuntimeException e) {
            decoder.release();
            throw e;
        }
        return decoder;
    }

    public long getDuration() {
        return mDuration;
    }

    private long mPresentPutTimeUs;

    public void process() {
        boolean isWriteFrame = false;
        // Ends after one frame is sent to the surface, at output end of stream, or when the thread
        // is interrupted. Both dequeue calls use a zero timeout, so the loop polls without
        // blocking.
        while (!isWriteFrame && !outputEndOfStream && !Thread.currentThread().isInterrupted()) {
            if (!inputEndOfStream) {
                int inIndex = mDecoder.dequeueInputBuffer(0);
                if (inIndex >= 0) {
                    ByteBuffer buffer = mDecoder.getInputBuffer(inIndex);
                    int sampleSize = mExtractor.readSampleData(buffer, 0);
                    // readSampleData returns -1 when no samples remain, and that fails this test.
                    // A sample whose time reaches mEnd (ms → µs) also ends the input, with an
                    // empty end-of-stream buffer.
                    if (sampleSize > 4 && mExtractor.getSampleTime() < (mEnd * 1000)) {
                        mPresentPutTimeUs = mExtractor.getSampleTime();
                        Log.i(TAG, "mPresentPutTimeUs = " + mPresentPutTimeUs);
                        mDecoder.queueInputBuffer(inIndex, 0, sampleSize, mPresentPutTimeUs, 0);
                        mExtractor.advance();
                        testInCount++;
                    } else {
                        Log.i(TAG, "time out of end = " + mExtractor.getSampleTime());
                        mDecoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputEndOfStream = true;
                    }
                }
            }

            // Clears the flags so a previous iteration's values cannot trigger the end-of-stream
            // check below when no buffer was dequeued.
            bufferInfo.set(0, 0, 0, 0);
            int index = mDecoder.dequeueOutputBuffer(bufferInfo, 0);
            switch (index) {
                case MediaCodec.INFO_TRY_AGAIN_LATER: {
                    break;
                }
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                    mDecoder.getOutputFormat();
                    Log.d(TAG, "New format " + mDecoder.getOutputFormat());
                    break;
                }
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                    Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                    break;
                }
                default: {
                    // Frames decoded from the sync frame before mStart are released without
                    // rendering.
                    if (bufferInfo.presentationTimeUs < (mStart * 1000)) {
                        mDecoder.releaseOutputBuffer(index, false);
                        Log.i(TAG, "start ignore");
                    } else {
                        frameIndex++;
                        // With keepUnit 2, frameIndex 1 is dropped and 2 is rendered, then 3 is
                        // dropped and 4 rendered. Releasing with true sends the frame to the
                        // surface.
                        if (keepUnit > 1 && frameIndex % keepUnit != 0) {
                            mDecoder.releaseOutputBuffer(index, false);
                        } else {
                            testOutCount++;
                            mDecoder.releaseOutputBuffer(index, true);
                            Log.i(TAG, "aInfo.presentationTimeUs = " + bufferInfo.presentationTimeUs);
                            isWriteFrame = true;
                        }
                    }
                }
            }
            // The decoder's end-of-stream output notifies the listener once and ends this and
            // every later loop.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.i(TAG, "END_OF_STREAM testOutCount = " + testOutCount);
                listener.onDecFinish();
                outputEndOfStream = true;
            }
        }
    }

    /**
     * Stops the codec before releasing it. Fields are nulled, so a second call does nothing.
     */
    public void release() {
        Log.i(TAG, "releaseImp begin");
        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder.release();
            mDecoder = null;
        }

        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
        Log.i(TAG, "releaseImp end");
    }

    /**
     * Blocks until initialization finishes and the first kept frame is rendered, or the stream
     * ends. It throws IOException if the file cannot be opened or the codec cannot be created.
     */
    public void start(Surface surface, int dstFps) throws IOException {
        this.mSurface = surface;
        this.mDstFps = dstFps;
        initImp();
        process();
    }
}
