/*
 * Decodes single video frames on demand, for seeking rather than continuous playback, and draws
 * them to a Surface. Work runs on a private HandlerThread: configure posts an init message, seekTo
 * posts seek messages, and release posts a teardown message. Init prefers a MediaCodec decoder fed
 * by a MediaExtractor and falls back to a native MediaHelper decoder when no codec starts or soft
 * decoding is forced. A cached per-file table of frame times and sync flags (VideoInfo) turns
 * requested times into real frame times and keyframe seek points. Seeks repeat or skip decoding
 * based on the last fed and last presented timestamps.
 */
package com.garsaza.watermark.renderer.video.videodrawable.commondrawable;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.garsaza.watermark.manager.SoftVideoInfoManager;
import com.garsaza.watermark.manager.VideoInfoManager;
import com.garsaza.watermark.renderer.video.module.Producer;
import com.garsaza.watermark.renderer.video.utils.VideoInfo;
import com.garsaza.watermark.renderer.video.utils.VideoNodeInfo;
import com.garsaza.watermark.utils.LocalIdMakerUtils;
import com.garsaza.watermark.utils.MediaUtils;
import com.media.MediaHelper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CommonProducer extends Producer {
    private static final String TAG = "CommonProducer";
    /**
     * Message codes for the handler thread; each code maps to one case in mHandlerCallback.
     */
    private static final int MSG_TYPE_SEEK = 0x1001;
    private static final int MSG_TYPE_INIT = 0x1002;
    private static final int MSG_TYPE_RELEASE = 0x1003;
    private MediaExtractor mExtractor;
    /**
     * Timestamp of the frame last rendered to the surface; -1 until a frame has been shown, which
     * aSeekTo clamps to node 0.
     */
    private long mPresentationTimeUs = -1L;
    /**
     * Timestamp of the sample last queued into the decoder, so it runs ahead of
     * mPresentationTimeUs while frames are still buffered inside the codec.
     */
    private long mPresentPutTimeUs = -1L;
    private long mDuration;
    private long mStartTime;
    /**
     * Set from the caller's thread by release, and read inside the decode loop so a running
     * updateFrame stops early.
     */
    private volatile boolean mInterruptPlay;
    private String mPath;
    private VideoInfo mVideoInfo = new VideoInfo();
    private MediaCodec mDecoder;
    private Surface mSurface;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Target times that reached end of stream without a matching output frame; later requests for
     * them skip decoding.
     */
    private List<Long> mInvalidTimeUs = new ArrayList<>();
    /**
     * True once input has been queued since the last flush, so flush is called only when the codec
     * actually holds data.
     */
    private boolean mDecoderDirty;
    private String mMime;
    /**
     * Native decoder handle; 0 means no soft decoder exists.
     */
    private long mSoftDecoder;
    /**
     * Latest requested seek time, written by callers and compared on the handler thread to drop
     * outdated seek messages.
     */
    private volatile long mCurrentSeekTime;
    private boolean mForceSoft;

    /**
     * Only starts the worker thread and reads the duration; the decoder and frame table are built
     * later, after configure posts MSG_TYPE_INIT.
     */
    public CommonProducer(String path, boolean forceSoft) {
        mPath = path;
        mForceSoft = forceSoft;
        mHandlerThread = new HandlerThread("CommonVideoProducer thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), mHandlerCallback);
        mDuration = MediaUtils.getVideoDurationM(mPath);
    }

    /**
     * Positions the extractor or native decoder before decoding the target time, by comparing its
     * node index with the nodes last fed and last shown. When no branch applies, decoding simply
     * continues from where feeding stopped.
     */
    private void aSeekTo(long time) {
        final int startShouldRead = mVideoInfo.getPositionByTimeUs(time);
        final int currentReadNode = mVideoInfo.getPositionByTimeUs(mPresentationTimeUs);
        final int currentReadPutNode = mVideoInfo.getPositionByTimeUs(mPresentPutTimeUs);

        final int startNode = (startShouldRead < 0) ? 0 : startShouldRead;
        final int currentNode = (currentReadNode < 0) ? 0 : currentReadNode;
        final int currentPutNode = (currentReadPutNode < 0) ? 0 : currentReadPutNode;

        // 从前往后读
        if (currentNode <= currentPutNode) {
            // Forward jump past everything already fed: if a sync frame lies between the fed node
            // and the target, seeking there skips frames that would otherwise be decoded and
            // thrown away.
            if (startNode > currentPutNode && time > mPresentationTimeUs) {
                VideoNodeInfo syncInfo = mVideoInfo.findSyncFrame(currentPutNode, startNode);
                if (syncInfo != null && syncInfo.presentationTimeUs >= 0L) {
                    // 自己控制 seek 到关键帧那一个点
                    compatibleSeekTo(syncInfo.presentationTimeUs, syncInfo.softPresentationTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    // The flush drops frames still queued from the old position so they are not
                    // output after the seek.
                    if (mDecoderDirty && mDecoder != null) {
                        try {
                            mDecoder.flush();
                        } catch (Exception ignored) {
                        }
                        mDecoderDirty = false;
                    }
                }
            } else if (time < mPresentationTimeUs) {
                // 要拿的时间在之前的时间，只能seek到前面拿
                if (mDecoderDirty && mDecoder != null) {
                    try {
                        mDecoder.flush();
                    } catch (Exception ignored) {
                    }
                    mDecoderDirty = false;
                }
                // Going backwards needs a keyframe at or before the target, so the search starts
                // at node 0; the codec was flushed first to discard data queued for later frames.
                VideoNodeInfo syncInfo = mVideoInfo.findSyncFrame(0, startNode);
                if (syncInfo != null && syncInfo.presentationTimeUs >= 0L) {
                    compatibleSeekTo(syncInfo.presentationTimeUs, syncInfo.softPresentationTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                } else {
                    Log.e(TAG, "aSeekTo error error");
                }
            }
        } else {
            // Here the shown node is ahead of the fed node; a request behind the shown frame but
            // past the fed node restarts the stream from time 0.
            if (startNode > currentPutNode && time < mPresentationTimeUs) {
                VideoNodeInfo syncInfo = mVideoInfo.findSyncFrame(currentPutNode, startNode);
                if (syncInfo != null && syncInfo.presentationTimeUs >= 0L) {
                    compatibleSeekTo(0, 0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    if (mDecoderDirty && mDecoder != null) {
                        try {
                            mDecoder.flush();
                        } catch (Exception ignored) {
                        }
                        mDecoderDirty = false;
                    }
                }
            }
        }
    }

    /**
     * Runs on mHandlerThread, so every decoder and extractor call below happens on that single
     * thread.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_TYPE_SEEK:
                    // Seek coalescing: for seekTo(100) then seekTo(200) before this runs, the
                    // first message carries 100 while mCurrentSeekTime is 200, so only the 200
                    // seek decodes.
                    if (mCurrentSeekTime == (long) msg.obj) {
                        seekToImp(mCurrentSeekTime);
                    } else {
                        Log.i(TAG, "skip msg.obj  = " + msg.obj);
                    }
                    break;
                case MSG_TYPE_INIT:
                    try {
                        initImp();
                        // envInitialized is signalled on both success and IOException, so anything
                        // waiting for init is released even when the file cannot be opened.
                        envInitialized();
                    } catch (IOException e) {
                        e.printStackTrace();
                        envInitialized();
                        Log.e(TAG, "CommonProducer handleMessage IOException e" + e.getMessage());
                    }
                    break;
                case MSG_TYPE_RELEASE:
                    Log.e(TAG, "MSG_TYPE_RELEASE");
                    releaseImp();
                    break;
            }
            return false;
        }
    };

    /**
     * Routes a seek to whichever decoder exists: the hardware path uses the extractor timestamp
     * and the soft path its own converted time. With neither decoder it does nothing.
     */
    private void compatibleSeekTo(long timeUs, long softTime, int mode) {
        if (mDecoder != null && mExtractor != null) {
            mExtractor.seekTo(timeUs, mode);
        } else if (mSoftDecoder != 0) {
            Log.i(TAG, "decoderSeekTo softTime = " + softTime);
            MediaHelper.decoderSeekTo(mSoftDecoder, softTime);
        }
    }

    /**
     * KEY_DURATION is in microseconds; the MediaPlayer fallback returns milliseconds, so it is
     * scaled, e.g. 2500 ms becomes 2,500,000. An IOException yields 0.
     */
    private long getVideoDuration(MediaExtractor mediaExtractor, int videoIndex, String path) {
        MediaFormat mediaFormat = mediaExtractor.getTrackFormat(videoIndex);
        long duration = 0;
        try {
            duration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
        } catch (Exception e) {
            e.printStackTrace();
            // 获取不到 duration 时改用 MediaPlayer
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(path);
                player.prepare();
                duration = player.getDuration() * 1000L;
            } catch (IOException ex) {
                return 0;
            } finally {
                player.release();
            }
        }
        return duration;
    }

    /**
     * Must run after configure has stored mSurface, because both decoders render straight into it.
     */
    private void initImp() throws IOException {
        mExtractor = new MediaExtractor();
        Log.e(TAG, "mPath = " + mPath);
        mExtractor.setDataSource(mPath);
        int videoIndex = selectTrack(mExtractor);
        if (!mForceSoft) {
            mDecoder = startDecoder(mExtractor, videoIndex, mSurface);
        }
        Log.e(TAG, "mStartTime 111  = " + mStartTime);
        if (mDecoder == null) {
            // Uses half the cores but at least 4: 8 cores gives 4 threads, 12 cores gives 6.
            int numCores = Math.max(Runtime.getRuntime().availableProcessors() / 2, 4);
            Log.e(TAG, "numCores = " + numCores);
            mSoftDecoder = MediaHelper.createDecoder(mPath, mSurface, numCores);
        }
        // The frame table is built while the extractor is still open, because the soft path also
        // reads sync flags from it.
        initVideoInfo(mExtractor, mSoftDecoder != 0);
        mStartTime = mVideoInfo.getStartTime();
        Log.e(TAG, "mStartTime = " + mStartTime);
        // In soft mode the extractor is not needed after the table is built, so it is released
        // here; seekTo then relies on mSoftDecoder being non-zero.
        if (mDecoder == null) {
            mExtractor.release();
            mExtractor = null;
        }
        Log.e(TAG, "mStartTime  222 initImp end");
    }

    /**
     * Fills mVideoInfo from a cache keyed by LocalIdMakerUtils.getId, or scans every sample once
     * and stores the result. Soft and hardware tables are kept in separate managers because soft
     * nodes also carry the decoder's own time. It returns true in every case.
     */
    private boolean initVideoInfo(MediaExtractor extractor, boolean softCodec) {
        long getIdStartTime = SystemClock.uptimeMillis();
        VideoInfo cacheVideoInfo;
        String id = LocalIdMakerUtils.getId(mPath);
        Log.i(TAG, "soft = " + softCodec);
        if (softCodec) {
            cacheVideoInfo = SoftVideoInfoManager.getInstance().getVideoInfo(id);
            Log.i(TAG, " 222 getId use time = " + (SystemClock.uptimeMillis() - getIdStartTime));

            if (cacheVideoInfo != null) {
                Log.e(TAG, "initVideoInfo  333 mPath = " + mPath);
                mVideoInfo = cacheVideoInfo;
            } else {
                Log.e(TAG, "initVideoInfo 444 mPath = " + mPath);
                //如果缓存没有，则计算一下，然后，存到缓存里面，下次使用
                MediaHelper.decoderSeekTo(mSoftDecoder, 0);
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                // The native decoder supplies the timestamps and the extractor supplies the
                // matching sync flag, so both are rewound to 0 first and read in step. The loop
                // ends when the native side reports a negative time.
                for (long ts = MediaHelper.getSampleTime(mSoftDecoder); ts >= 0; ts = MediaHelper.getSampleTime(mSoftDecoder)) {
                    long softTs = MediaHelper.decoderTimeFormat(mSoftDecoder, ts);
                    mVideoInfo.add(new VideoNodeInfo(softTs, ts, extractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC));
                    extractor.advance();
                }
                // Samples arrive in decode order, so the nodes are sorted afterwards for time
                // lookups.
                mVideoInfo.setVideoDuration(mDuration);
                mVideoInfo.sortTimeUsNodes();
                SoftVideoInfoManager.getInstance().putVideoInfo(id, mVideoInfo);
                // Rewinds the native decoder so the first seek starts from the beginning rather
                // than the end of the scan.
                MediaHelper.decoderSeekTo(mSoftDecoder, 0);
                Log.e(TAG, "initVideoInfo 777 mPath = " + mPath);
            }
        } else {
            cacheVideoInfo = VideoInfoManager.getInstance().getVideoInfo(id);
            Log.i(TAG, " 222 getId use time = " + (SystemClock.uptimeMillis() - getIdStartTime));

            if (cacheVideoInfo != null) {
                Log.e(TAG, "initVideoInfo  333 mPath = " + mPath);
                mVideoInfo = cacheVideoInfo;
            } else {
                Log.e(TAG, "initVideoInfo 444 mPath = " + mPath);
                //如果缓存没有，则计算一下，然后，存到缓存里面，下次使用
                mExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                // getSampleTime returns -1 after the last sample, which ends the scan.
                for (long ts = extractor.getSampleTime(); ts >= 0; ts = extractor.getSampleTime()) {
                    mVideoInfo.add(new VideoNodeInfo(ts, extractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC));
                    extractor.advance();
                }
                mVideoInfo.setVideoDuration(mDuration);
                mVideoInfo.sortTimeUsNodes();
                VideoInfoManager.getInstance().putVideoInfo(id, mVideoInfo);
                // Rewinds the extractor after the scan left it at end of stream.
                mExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                Log.e(TAG, "initVideoInfo 777 mPath = " + mPath);
            }
        }

        Log.i(TAG, "initVideoInfo success use time = " + (SystemClock.uptimeMillis() - getIdStartTime)
                + " mPath = " + mPath);
        return true;
    }

    /**
     * Debug helper that logs every sample time from the start, leaving the extractor at end of
     * stream.
     */
    private void printTs(MediaExtractor mExtractor, MediaExtractor extractor) {
        mExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        while (mExtractor.getSampleTime() != -1L) {
            long ts = mExtractor.getSampleTime();
            Log.i(TAG, " ts = " + ts);
            mExtractor.advance();
        }
    }

    /**
     * Runs on the handler thread after any queued seeks, and is called from the release message.
     */
    private void releaseImp() {
        mDecoderDirty = false;
        Log.e(TAG, "releaseImp begin");
        if (mDecoder != null) {
            try {
                // stop and release are in separate try blocks so the codec is still released when
                // stop throws.
                mDecoder.stop();
            } catch (Exception ignored) {
            }
            try {
                mDecoder.release();
            } catch (Exception ignored) {
            }
            mDecoder = null;
        }

        if (mSoftDecoder != 0) {
            MediaHelper.destroyDecoder(mSoftDecoder);
            mSoftDecoder = 0;
        }

        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
        Log.e(TAG, "releaseImp end");
    }

    /**
     * Clamps to the start time, snaps to a real frame time and, if that frame is already shown,
     * just reports no new image. Otherwise it repositions and decodes; any exception is reported
     * the same way as no image.
     */
    private void seekToImp(long timeUs) {
        if (timeUs < mStartTime) {
            Log.e(TAG, "timeUs:" + timeUs + "mStartTime =  " + mStartTime);
            timeUs = mStartTime;
        }

        System.currentTimeMillis();
        // Snapping matters because updateFrame only renders an output frame whose timestamp equals
        // the target exactly.
        long validTimeUs = getValidTimeUs(timeUs, false);
        if (validTimeUs == mPresentationTimeUs) {
            Log.e(TAG, "same time validTime:" + validTimeUs + "mPresentationTimeUs =  " + mPresentationTimeUs);
            imageUpdate(false);
            return;
        }

        aSeekTo(validTimeUs);
        try {
            if (mDecoder != null) {
                updateFrame(validTimeUs);
            } else if (mSoftDecoder != 0) {
                // The soft decoder does its own decode to the target and then reports the fed and
                // shown times, which keeps aSeekTo's comparisons valid for the next seek.
                MediaHelper.decoderDecodeByTimeUs(mSoftDecoder, mVideoInfo.getSoftTimeUs(timeUs));
                mPresentPutTimeUs = MediaHelper.decoderPresentPutTimeUs(mSoftDecoder);
                mPresentationTimeUs = MediaHelper.decoderPresentTimeUs(mSoftDecoder);
            }
        } catch (Exception e) {
            imageUpdate(false);
        }
    }

    /**
     * Picks the first track whose MIME type starts with "video/" and returns -1 when there is
     * none.
     */
    private int selectTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Any failure in create, configure or start is caught, the partly built codec released and
     * null returned, which makes initImp fall back to the native decoder.
     */
    private MediaCodec startDecoder(MediaExtractor extractor, int index, Surface surface) throws IOException {
        MediaCodec decoder = null;
        try {
            final MediaFormat format = extractor.getTrackFormat(index);
            mMime = format.getString(MediaFormat.KEY_MIME);
            decoder = MediaCodec.createDecoderByType(mMime);
            decoder.configure(format, surface, null, 0);
            decoder.start();
        } catch (Exception e) {
            if (decoder != null) {
                try {
                    decoder.release();
                } catch (Exception ignored) {
                }
            }
            decoder = null;
        }
        return decoder;
    }

    private void stop() {
        mInterruptPlay = true;
    }

    /**
     * Feeds one sample at a time and drains output until the frame stamped exactly validTimeUs
     * appears, then renders only that frame. It stops on a match, on end of stream, or when
     * release sets mInterruptPlay.
     */
    private void updateFrame(long validTimeUs) {
        SystemClock.uptimeMillis();
        if (mInvalidTimeUs.contains(validTimeUs)) {
            // 该时间点之前没有帧，不需要计算
            imageUpdate(false);
            return;
        }

        boolean sawInputEOS = false;
        int outputBufIndex = -1;

        final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while (!mInterruptPlay) {
            // Input is fed only while no matching output is held and end of stream has not been
            // sent.
            if ((outputBufIndex < 0) && !mInterruptPlay && !sawInputEOS) {
                int inputBufIndex = mDecoder.dequeueInputBuffer(0);
                if (inputBufIndex >= 0) {
                    ByteBuffer inputBuffer = mDecoder.getInputBuffer(inputBufIndex);
                    final int sampleSize = mExtractor.readSampleData(inputBuffer, 0);
                    mExtractor.getSampleTime();
                    // readSampleData returns -1 past the last sample; sizes up to 4 bytes are also
                    // treated as end of stream here.
                    if (sampleSize <= 4) {
                        mDecoder.queueInputBuffer(inputBufIndex, 0, 0, -1L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        sawInputEOS = true;
                    } else {
                        final long sampleTime = mExtractor.getSampleTime();
                        // Records the queued timestamp in mPresentPutTimeUs as a side effect,
                        // which aSeekTo later uses as the fed position.
                        mDecoder.queueInputBuffer(inputBufIndex, 0, sampleSize, mPresentPutTimeUs = sampleTime, 0);
                        mExtractor.advance();
                    }
                    mDecoderDirty = true;
                }
            }
            // Clears flags from the previous pass so the end-of-stream check below only sees this
            // pass's output.
            bufferInfo.set(0, 0, 0, 0);
            while (outputBufIndex < 0 && !mInterruptPlay) {
                final int result = mDecoder.dequeueOutputBuffer(bufferInfo, 0L);
                // With a zero timeout this means nothing is ready yet, so control returns to
                // feeding more input.
                if (result == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    break;
                }
                switch (result) {
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        Log.d(TAG, "New format " + mDecoder.getOutputFormat());
                        break;
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                        break;
                    default:
                        // Frames before the target are released without rendering (false), so only
                        // the requested frame reaches the surface.
                        if (bufferInfo.presentationTimeUs == validTimeUs) {
                            outputBufIndex = result;
                        } else {
                            mDecoder.releaseOutputBuffer(result, false);
                        }
                        break;
                }
            }
            if (outputBufIndex >= 0) {
                // Passing true renders the buffer to the configured Surface.
                mDecoder.releaseOutputBuffer(outputBufIndex, true);
                mPresentationTimeUs = validTimeUs;
                break;
            }
            // End of stream without a match means this time has no frame, so it is remembered and
            // the codec flushed for the next seek.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                mInvalidTimeUs.add(validTimeUs);
                imageUpdate(false);
                if (mDecoderDirty) {
                    try {
                        mDecoder.flush();
                    } catch (Exception ignored) {
                    }
                    mDecoderDirty = false;
                }
                break;
            }
        }
    }

    @Override
    public void configure(Surface[] supplier) {
        // Only the first surface is used; init waits until here because the decoders need it.
        mSurface = supplier[0];
        mHandler.sendEmptyMessage(MSG_TYPE_INIT);
        Log.e(TAG, "configure MSG_TYPE_INIT path = " + mPath);
    }

    @Override
    public long getDuration() {
        // Divides the stored duration by 1000, e.g. 5,000,000 becomes 5000.
        return mDuration / 1000L;
    }

    @Override
    public long getNextValidTimeUs(long time) {
        return mVideoInfo.getNextValidTimeByTime(time);
    }

    @Override
    public long getValidDuration() {
        return mVideoInfo.getDuration();
    }

    @Override
    public long getValidTimeUs(long time, boolean isExact) {
        // Exact requests resolve to a sync frame time; otherwise to the nearest valid frame time
        // from the table.
        if (isExact) {
            return mVideoInfo.getSyncFrameTimeByTime(time);
        } else {
            return mVideoInfo.getValidTimeByTime(time);
        }
    }

    @Override
    public void release() {
        Log.e(TAG, "release");
        // Setting the interrupt flag first lets a decode loop already running on the handler
        // thread exit, so the release message can run.
        stop();
        mHandler.sendEmptyMessage(MSG_TYPE_RELEASE);
        // quitSafely still delivers messages already queued, including the release, and join
        // blocks the caller until teardown has finished.
        mHandlerThread.quitSafely();
        try {
            mHandlerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean seekTo(long time) {
        // Returns false before init has created a decoder or after release has cleared them.
        if (mExtractor == null && mSoftDecoder == 0) {
            Log.e(TAG, "mExtractor is null");
            return false;
        }

        long validTime = 0;
        long validDuration = getValidDuration();
        // Requests past the table's duration are rejected instead of clamped.
        if (time > validDuration) {
            return false;
        }

        if (time < mStartTime) {
            validTime = mStartTime;
        } else {
            validTime = time;
        }
        // Published before the message is sent so the handler can tell whether this request is
        // still the latest.
        mCurrentSeekTime = validTime;
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_TYPE_SEEK;
        msg.obj = mCurrentSeekTime;
        mHandler.sendMessage(msg);
        return true;
    }
}
