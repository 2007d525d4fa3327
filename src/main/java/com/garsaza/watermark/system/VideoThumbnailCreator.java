/*
 * Builds square thumbnails from a video file by seeking a MediaCodec decoder to evenly spaced
 * times and reading each rendered frame back from GL. The constructor sizes the frame and starts a
 * CommonConsumer; once it reports its surface, configure queues an init message so the handler
 * thread opens the extractor and decoder on that surface and calls the listener's
 * onEnvInitialized. postThumbnail then starts a worker thread that queues one time, posts a seek,
 * and spins until onImageUpdate or repetitionImage dequeues it. Frames gather in a shared list,
 * posted to the main thread after each frame and handed over whole at the end, before release.
 */
package com.garsaza.watermark.system;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ixletro.nativetool.OpenGLES;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.renderer.video.module.Consumer;
import com.garsaza.watermark.renderer.video.utils.VideoUtils;
import com.garsaza.watermark.renderer.video.videodrawable.commondrawable.CommonConsumer;
import com.garsaza.watermark.utils.ListUtils;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Acts as the consumer's listener: onEnvInitialized delivers the surface the decoder renders into,
 * and onImageUpdate is where each rendered frame is read back.
 */
public class VideoThumbnailCreator implements Consumer.ConsumerListener {
    private static final String TAG = "VideoThumbnailCreator";
    /**
     * Message codes handled by mHandlerCallback, so all decoder and extractor work runs one
     * message at a time on mHandlerThread.
     */
    private static final int MSG_TYPE_SEEK = 0x1001;
    private static final int MSG_TYPE_INIT = 0x1002;
    private static final int MSG_TYPE_RELEASE = 0x1003;
    private static final int MSG_TYPE_CACHE_INIT = 0x1004;     //多媒体缓存初始化

    private final boolean DEBUG = false;
    private MediaCodec mDecoder;   //视频解码器
    private String mPath;  //视频文件地址
    private Surface mSurface;  //用于接收解码器输出的帧资源
    private long mStartTime;  //视频起始时刻
    private long mDuration;
    private MediaExtractor mExtractor;
    private boolean mDecoderDirty;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Set by stop(); the decode loop and the worker thread both check it, so release() ends both.
     * Volatile because it is written and read on different threads.
     */
    private volatile boolean mInterruptPlay;
    /**
     * Latest requested seek time; a queued seek message runs only if its time still equals this,
     * so older queued requests are dropped.
     */
    private volatile long mCurrentSeekTime;
    private ThumbnailListener mListener;
    /**
     * Holds at most one target time at a time in the microsecond units of the extractor. The frame
     * callbacks read its head as the thumbnail's time and then poll it, which is what lets the
     * worker thread move on.
     */
    private final LinkedBlockingQueue<Long> mFrameTimeUsQueue = new LinkedBlockingQueue<>();
    private int mWidth;
    private int mHeight;
    private int mShortSide;
    private int mImageIndex;
    /**
     * Centre square of the scaled frame to crop from; mCanvasDstRect is the mShortSide square it
     * is drawn into.
     */
    private Rect mBitmapSrcRect = new Rect();
    private Rect mCanvasDstRect = new Rect();
    /**
     * Copy-on-write because entries are added on the frame-callback thread while the main thread
     * reads the list in onCoverPresent.
     */
    private List<CoverImageInfo> thumbnailImageInfos = new CopyOnWriteArrayList<>();
    private long thumbnailDuration;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Bitmap mLastBitmap;
    private CommonConsumer mConsumer;

    @IntDef({
            CACHE_TYPE_NO_USE_AND_GENERATE, CACHE_TYPE_USE,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CacheType {
    }


    /**
     * 不使用缓存,生成缓存
     */
    public static final int CACHE_TYPE_NO_USE_AND_GENERATE = 1;
    /**
     * 使用缓存
     */
    public static final int CACHE_TYPE_USE = 2;
    private int mCacheType = CACHE_TYPE_NO_USE_AND_GENERATE;

    public VideoThumbnailCreator(String path, int imageSize, ThumbnailListener listener) {
        mPath = path;
        mListener = listener;
        Log.i("1234554123", "CACHE_TYPE_NO_USE_AND_GENERATE");
        // The cache type is assigned just above, so the first branch below is the one taken here.
        mCacheType = CACHE_TYPE_NO_USE_AND_GENERATE;
        mHandlerThread = new HandlerThread("CommonVideoProducer thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), mHandlerCallback);
        if (mCacheType != CACHE_TYPE_USE) {
            Size videoSize = VideoUtils.getVideoSize(path);
            // Landscape: the height becomes imageSize and the width scales to match. For 1920x1080
            // and imageSize 200, width is 1920*200/1080 = 355 by integer division, and the crop is
            // columns 77 to 277, the centre 200x200 square.
            if (videoSize.getWidth() > videoSize.getHeight()) {
                mHeight = imageSize;
                mWidth = videoSize.getWidth() * imageSize / videoSize.getHeight();
                mBitmapSrcRect.set((mWidth - mHeight) / 2, 0, (mWidth - mHeight) / 2 + mHeight, mHeight);
            } else {
                mWidth = imageSize;
                mHeight = videoSize.getHeight() * imageSize / videoSize.getWidth();
                mBitmapSrcRect.set(0, (mHeight - mWidth) / 2, imageSize, (mHeight - mWidth) / 2 + imageSize);
            }
            mShortSide = imageSize;
            mCanvasDstRect.set(0, 0, mShortSide, mShortSide);
            mConsumer = new CommonConsumer(BaseApplication.instance);
            // The consumer works at the full scaled size, the same size onImageUpdate allocates
            // for the pixel readback.
            mConsumer.configure(mWidth, mHeight, mWidth, mHeight, 0);
            mConsumer.setConsumerListener(this);
            mConsumer.init();
        } else {
            mHandler.sendEmptyMessage(MSG_TYPE_INIT);
        }

    }

    /**
     * 根据需要，配置Consumer。
     */
    public void configure(Surface[] surfaces) {
        // Only the first surface is used; the decoder is bound to it in initImp, so this must
        // happen before MSG_TYPE_INIT is handled, which the order of these two lines ensures.
        mSurface = surfaces[0];
        mHandler.sendEmptyMessage(MSG_TYPE_INIT);
    }

    public long getDuration() {
        return mDuration;
    }

    public long getStartTime() {
        return mStartTime;
    }

    /**
     * Creates a decoder for the track's MIME type that renders into the given surface instead of
     * returning bytes, and starts it so buffers can be dequeued.
     */
    private MediaCodec startDecoder(MediaExtractor extractor, int trackIndex, Surface surface) throws IOException {
        MediaFormat format = extractor.getTrackFormat(trackIndex);
        String mimeType = format.getString(MediaFormat.KEY_MIME);
        MediaCodec decoder = MediaCodec.createDecoderByType(mimeType);
        decoder.configure(format, surface, null, 0);
        decoder.start();
        return decoder;
    }

    /**
     * Returns the duration in milliseconds: KEY_DURATION is in microseconds, hence the division by
     * 1000. If the format has no duration, getLong throws and MediaPlayer's millisecond duration
     * is used instead, or 0 if the file can't be opened.
     */
    private long getVideoDuration(MediaExtractor extractor, int trackIndex, String path) {
        MediaFormat format = extractor.getTrackFormat(trackIndex);
        long duration;
        try {
            duration = format.getLong(MediaFormat.KEY_DURATION) / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                duration = mediaPlayer.getDuration();
            } catch (IOException eo) {
                duration = 0L;
            } finally {
                mediaPlayer.release();
            }
        }
        return duration;
    }

    /**
     * Returns the index of the first track whose MIME type starts with video/ and selects it on
     * the extractor, or -1 when there is none.
     */
    private int selectTrack(MediaExtractor extractor) {
        // Select the first video track we find, ignore the rest.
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
     * Only raises the interrupt flag; the decoder and extractor are freed later by releaseImp on
     * the handler thread.
     */
    private void stop() {
        mInterruptPlay = true;
    }

    /**
     * 初始化配置
     */
    private void initImp() throws IOException {
        // A file without a video track throws IOException here, which the INIT handler turns into
        // onFail. mStartTime is the first sample time of the selected track, in microseconds.
        mExtractor = new MediaExtractor();
        Log.i(TAG, "mPath = " + mPath);
        mExtractor.setDataSource(mPath);
        int videoTrack = selectTrack(mExtractor);
        if (videoTrack < 0) {
            throw new IOException("No video track in " + mPath);
        }
        mStartTime = mExtractor.getSampleTime();
        Log.i(TAG, "mStartTime = " + mStartTime);
        mDuration = getVideoDuration(mExtractor, videoTrack, mPath);
        mDecoder = startDecoder(mExtractor, videoTrack, mSurface);
    }

    /**
     * Reads only the start time and duration and releases the extractor again; no decoder is
     * created on this path.
     */
    private void initInfoImp() throws IOException {
        mExtractor = new MediaExtractor();
        Log.i(TAG, "mPath = " + mPath);
        mExtractor.setDataSource(mPath);
        int videoTrack = selectTrack(mExtractor);
        mStartTime = mExtractor.getSampleTime();
        Log.i(TAG, "mStartTime = " + mStartTime);
        mDuration = getVideoDuration(mExtractor, videoTrack, mPath);
        mExtractor.release();
        mExtractor = null;
    }

    /**
     * 释放解码器和解析器
     */
    private void releaseImp() {
        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder.release();
            mDecoder = null;
        }
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
    }

    private Handler.Callback mHandlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_TYPE_SEEK:
                    // Skips stale requests: if seekTo(1000) and then seekTo(2000) are both called
                    // before this runs, the message carrying 1000 no longer matches and is
                    // ignored.
                    if (mCurrentSeekTime == (long) msg.obj) {
                        seekToImp(mCurrentSeekTime);
                    } else {
                        Log.i(TAG, "seekToImp not mCurrentSeekTime = " + mCurrentSeekTime);
                    }

                    break;
                case MSG_TYPE_INIT:
                    try {
                        if (mCacheType != CACHE_TYPE_USE) {
                            initImp();
                        } else {
                            initInfoImp();
                        }
                        if (mListener != null) {
                            mListener.onEnvInitialized(VideoThumbnailCreator.this);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (mListener != null) {
                            mListener.onFail();
                        }
                    }
                    break;
                case MSG_TYPE_RELEASE:
                    releaseImp();
                    break;
                case MSG_TYPE_CACHE_INIT:
                    if (mListener != null) {
                        mListener.onEnvInitialized(VideoThumbnailCreator.this);
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * 触发seekTo逻辑
     */
    private void seekToImp(long timeUs) {
        // Clamps requests before the first sample, matching the clamp in seekTo.
        if (timeUs < mStartTime) {
            Log.e(TAG, "timeUs:" + timeUs + "mStartTime =  " + mStartTime);
            timeUs = mStartTime;
        }

        // Seeks to the key frame at or before timeUs. If that is the same key frame as the
        // previous seek, decoding would show the same picture, so the last bitmap is reused. With
        // key frames every 2 s and thumbnails every 1 s, the 1 s request lands on the 0 s key
        // frame and repeats the 0 s image.
        mExtractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        long syncTime = mExtractor.getSampleTime();
        if (syncTime == mLastSyncTime) {
            repetitionImage();
            return;
        }
        mLastSyncTime = syncTime;

        // Flushes only once input has been queued since the last flush, dropping buffers left over
        // from the previous position.
        if (mDecoderDirty) {
            mDecoder.flush();
            mDecoderDirty = false;
        }
        try {
            updateFrame(timeUs);
        } catch (Exception e) {
            e.printStackTrace();
            mFrameTimeUsQueue.poll();
            if (mListener != null) {
                mListener.onFail();
            }
        }
    }

    private long mLastSyncTime = -1000L;

    /**
     * Feeds samples one at a time until the decoder yields an output buffer, then renders that
     * single buffer to the surface and returns. The frame shown is the first one decoded after the
     * key-frame seek; timeUs does not choose a later frame inside this loop.
     */
    private void updateFrame(long timeUs) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int presentationId = -1;

        while (!mInterruptPlay) {
            if (presentationId < 0 && !mInterruptPlay) {
                // Waits up to 10 ms for an input buffer and, further down, 5 ms for output, so
                // each pass re-checks the interrupt flag.
                int index = mDecoder.dequeueInputBuffer(10000);
                if (index >= 0) {
                    ByteBuffer buffer = mDecoder.getInputBuffer(index);
                    int size = mExtractor.readSampleData(buffer, 0);
                    // At end of stream the extractor rewinds to the start so the decoder keeps
                    // getting input.
                    if (size < 0) {
                        // If there are no more samples, loop back to the beginning.
                        mExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        size = mExtractor.readSampleData(buffer, 0);
                    }
                    mDecoder.queueInputBuffer(index, 0, size, mExtractor.getSampleTime(), 0);
                    mExtractor.advance();
                    // Marks that the decoder holds input, so the next seek flushes it first.
                    mDecoderDirty = true;
                }
            }

            if (presentationId < 0 && !mInterruptPlay) {

                int index = mDecoder.dequeueOutputBuffer(info, 5000);
                switch (index) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        Log.d(TAG, "New format " + mDecoder.getOutputFormat());
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        break;
                    default:
                        presentationId = index;
                        break;
                }
            }

            if (presentationId >= 0) {
                // true renders the buffer to the surface, which is what leads the consumer to
                // report a new image.
                mDecoder.releaseOutputBuffer(presentationId, true);
                break;
            }
        }
    }

    /**
     * 释放
     */
    public void release() {
        // stop() ends any running decode loop first; the release message is queued behind pending
        // messages, and quitSafely lets already-queued messages, including this one, run before
        // the looper ends.
        Log.i(TAG, "release");
        stop();
        mHandler.sendEmptyMessage(MSG_TYPE_RELEASE);
        mHandlerThread.quitSafely();
    }

    /**
     * 请求
     */
    public boolean seekTo(long timeUs) {
        // Returns false before init has opened the extractor and after release has cleared it;
        // pollThumbnail treats false as the end of the run.
        if (mExtractor == null) {
            Log.e(TAG, "mExtractor is null");
            return false;
        }
        if (timeUs < mStartTime) {
            timeUs = mStartTime;
        }

        // Stored before posting so the handler can tell whether this request is still the latest.
        mCurrentSeekTime = timeUs;
        Message message = mHandler.obtainMessage();
        message.what = MSG_TYPE_SEEK;
        message.obj = mCurrentSeekTime;
        mHandler.sendMessage(message);
        return true;
    }

    @Override
    public void onEnvInitialized(Consumer consumer) {
        configure(consumer.getSurface());
    }

    @Override
    public void onImageUpdate() {
        if (mListener != null) {
            Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            OpenGLES.glReadPixelsToBitmap(bitmap);

            Bitmap dstBitmap;
            if (mWidth > 0 && mHeight > 0) {
                dstBitmap = Bitmap.createBitmap(mShortSide, mShortSide, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(dstBitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(bitmap, mBitmapSrcRect, mCanvasDstRect, null);
                bitmap.recycle();
                // A separate copy is kept because dstBitmap itself goes into the shared list.
                mLastBitmap = Bitmap.createBitmap(dstBitmap);
                thumbnailImageInfos.add(new CoverImageInfo((mFrameTimeUsQueue.peek() - mStartTime) / 1000, thumbnailDuration, dstBitmap));
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onCoverPresent(thumbnailImageInfos);
                    }
                });
            } else {
                return;
            }
        }
        mFrameTimeUsQueue.poll();
        Log.i(TAG, "mFrameTimeUsQueue poll");
    }

    @Override
    public void onOriginalImageUpdate() {

    }

    /**
     * thumbnailDuration is in milliseconds; times are built in microseconds from the start time up
     * to the duration. With start 0, duration 10000 ms and step 2000 ms the list is 0, 2000000,
     * 4000000, 6000000 and 8000000. Call it after onEnvInitialized, since init sets the start
     * time, duration and decoder.
     */
    public void postThumbnail(long thumbnailDuration) {
        this.thumbnailDuration = thumbnailDuration;
        List<Long> list = new ArrayList<>();
        long startTimeUS = getStartTime();
        long videoPlayTotalTimeMs = (long) (getDuration() * 1000);
        for (long i = startTimeUS; i < videoPlayTotalTimeMs; i += thumbnailDuration * 1000) {
            list.add(i);
        }
        pollThumbnail(list);
    }

    /**
     * onCoverPresent runs on the main thread; onCoverCompleted and the early onFail run on the
     * worker thread, and the other onFail and onEnvInitialized calls come from the handler thread.
     */
    public interface ThumbnailListener {
        void onEnvInitialized(VideoThumbnailCreator thumbnailCreator);

        void onFail();

        /**
         * 缩略图出现
         */
        void onCoverPresent(List<CoverImageInfo> coverImageInfos);

        /**
         * 回调
         */
        void onCoverCompleted(List<CoverImageInfo> coverImageInfos);
    }

    /**
     * Runs the whole walk on a new thread. It fails at once if no decoder was created or the list
     * is empty; otherwise it releases the consumer and this object when it finishes.
     */
    private void pollThumbnail(List<Long> list) throws IllegalArgumentException {
        new Thread(() -> {
            long start = SystemClock.uptimeMillis();
            if ((mDecoder == null && mCacheType != CACHE_TYPE_USE) || ListUtils.isEmpty(list)) {
                mListener.onFail();
                if (mConsumer != null) {
                    mConsumer.release();
                }
                release();
                return;
            }
            for (long i : list) {
                if (mInterruptPlay) {
                    break;
                }
                // The time is queued before the seek so the frame callback finds it at the head;
                // if the seek is refused it is removed again.
                mFrameTimeUsQueue.offer(i);
                if (!seekTo(i)) {
                    mFrameTimeUsQueue.poll();
                    break;
                }
                Log.i(TAG, "mFrameTimeUsQueue is offer");
                // Busy-wait until the frame for this time has been handled or generation is stopped
                while (mFrameTimeUsQueue.peek() != null && !mInterruptPlay) {

                }
            }
            mListener.onCoverCompleted(thumbnailImageInfos);
            Log.i(TAG, "duration = " + getDuration() + " use time = " + (SystemClock.uptimeMillis() - start));
            if (mConsumer != null) {
                mConsumer.release();
            }
            release();
        }).start();
    }

    /**
     * Adds a second entry for the current time using mLastBitmap, the image of the same key frame,
     * then polls to release the worker. With an empty queue nothing is recorded.
     */
    private void repetitionImage() {
        if (mFrameTimeUsQueue.isEmpty()) {
            Log.i(TAG, "mFrameTimeUsQueue is empty mLastSyncTime = " + mLastSyncTime);
            return;
        }
        Log.i(TAG, "repetitionImage = " + (mFrameTimeUsQueue.peek()) / 1000);
        thumbnailImageInfos.add(new CoverImageInfo((mFrameTimeUsQueue.peek() - mStartTime) / 1000, thumbnailDuration, mLastBitmap));
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onCoverPresent(thumbnailImageInfos);
            }
        });
        mFrameTimeUsQueue.poll();
        Log.i(TAG, "mFrameTimeUsQueue poll");
    }

    /**
     * One sample time and whether it is a key frame; instances sort by time.
     */
    public class VideoNodeInfo implements Comparable<VideoNodeInfo> {

        public final long timeUs;
        public final boolean keyFrame;

        public VideoNodeInfo(long timeUs, boolean keyFrame) {
            this.timeUs = timeUs;
            this.keyFrame = keyFrame;
        }

        @Override
        public int compareTo(VideoNodeInfo o) {
            return Long.compare(timeUs, o.timeUs);
        }
    }

    /**
     * Keeps nodes and their times in two parallel lists; the lookups below assume timesUs is
     * ascending, which sortTimeUsNodes provides.
     */
    public class VideoInfo {

        public final ArrayList<VideoNodeInfo> nodes = new ArrayList<>();
        public final ArrayList<Long> timesUs = new ArrayList<>();

        private VideoInfo() {
        }

        public void add(VideoNodeInfo node) {
            nodes.add(node);
            timesUs.add(node.timeUs);
        }

        public void clear() {
            nodes.clear();
        }

        /**
         * Returns the largest stored time at or below timeUs, clamped to the ends. With times 0,
         * 2000 and 4000: 3000 gives 2000, -5 gives 0, 5000 gives 4000, and an empty list gives 0.
         */
        public long getValidTimeByTime(long timeUs) {
            if (timesUs.isEmpty()) {
                return 0;
            }
            if (timesUs.get(0) > timeUs) {
                return timesUs.get(0);
            }
            for (int i = 0; i < timesUs.size() - 1; i++) {
                if (timeUs >= timesUs.get(i)  && timeUs < timesUs.get(i + 1)) {
                    return timesUs.get(i);
                }
            }
            return timesUs.get(timesUs.size() - 1);
        }

        /**
         * Returns the stored time after the one covering timeUs. With 0, 2000 and 4000: 3000 gives
         * 4000 and 5000 gives the last, 4000. A time below the first reads index 1, so the list
         * then needs at least two entries.
         */
        public long getNextValidTimeByTime(long timeUs) {
            if (timesUs.isEmpty()) {
                return 0;
            }
            if (timesUs.get(0) > timeUs) {
                return timesUs.get(1);
            }
            for (int i = 0; i < timesUs.size() - 1; i++) {
                if (timeUs >= timesUs.get(i) && timeUs < timesUs.get(i + 1)) {
                    return timesUs.get(i + 1);
                }
            }
            return timesUs.get(timesUs.size() - 1);
        }

        /**
         * Returns the time of the last key frame among node indices start through end inclusive,
         * or -1 when there is none or start is past end.
         */
        private long findSyncFrame(int start, long end) {
            long result = -1;
            if (start > end) {
                return -1;
            }
            for (int i = start; i <= end; i++) {
                if (nodes.get(i).keyFrame) {
                    result = nodes.get(i).timeUs;
                }
            }
            return result;
        }

        /**
         * Linear search for a node with exactly this time; returns its index in nodes, or -1.
         */
        public int getPositionByTimeUs(long timeUs) {
            for (int i = 0; i < nodes.size(); i++) {
                if (nodes.get(i).timeUs == timeUs) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Sorts timesUs only; nodes keep insertion order, so indices from getPositionByTimeUs
         * refer to that order.
         */
        public void sortTimeUsNodes() {
            Collections.sort(timesUs);
        }

    }
}
