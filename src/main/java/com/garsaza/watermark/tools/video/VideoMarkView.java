/*
 * Decodes a video file through VideoHelper and paints the frame at seekPosition onto a
 * SurfaceView, with the inherited mark layer drawn on top. It can also paint the same scene onto
 * any canvas for export. Each frame, a Choreographer callback checks mNeedDraw and, when it is
 * set, posts a single draw message to the capture HandlerThread. Seek messages on that thread
 * update seekPosition and set the flag, so draws and seeks run one at a time there. mThreadLock
 * guards the handler, export and release. Nothing is drawn until the surface exists and the
 * decoder has reported ready after initDec.
 */
package com.garsaza.watermark.tools.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Choreographer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.garsaza.watermark.renderer.export.IVideoDrawable;
import com.garsaza.watermark.renderer.video.videodrawable.commondrawable.CommonDrawable;
import com.garsaza.watermark.tools.touch.MarkSystem;
import com.garsaza.watermark.utils.video.VideoHelper;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

public class VideoMarkView extends MarkSystem implements IVideoDrawable {


    /**
     * 可视区域大小
     */
    private Rect mDrawBounds = new Rect();

    /**
     * 透传导出区域
     */
    private Rect mExportBounds = new Rect();

    /**
     * 视频路径
     */
    private String videoPath;

    private VideoHelper videoHelper;

    /**
     * 视频宽度
     */
    private int videoWidth;

    /**
     * 视频高度
     */
    private int videoHeight;

    private long duration;

    /**
     * Surface大小
     */
    private int surfaceWidth, surfaceHeight;

    /**
     * Set when a redraw should be scheduled on the next frame.
     */
    private boolean mNeedDraw;
    /**
     * Set to true once the decoder reports it is initialized, and back to false by release;
     * drawContent draws nothing while it is false.
     */
    private boolean initEd;

    /**
     * Frame clock whose callback reposts itself while mViable is true, polling mNeedDraw.
     */
    private final Choreographer mChoreographer;
    private final ChoreographerCallback mChoreographerCallback;
    private Handler mHandler;

    private int bgColor = Color.parseColor("#232323");

    private final PaintFlagsDrawFilter mPFD = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG); // 抗拒齿滤镜

    private static final String TAG = "VideoMarkView";
    private final HandlerThread mHandlerThread;
    private final ReentrantLock mThreadLock = new ReentrantLock();
    /**
     * invalidate 重绘次数
     */
    private int mReDrawCount;

    private volatile boolean mViable;

    /**
     * Frame time drawn by drawContent, set from the arg1 of HANDLER_MSG_TYPE_SEEK.
     */
    public long seekPosition;

    private PlayListener playListener;

    private SurfaceHolder mSurfaceHolder;

    /**
     * Size of mDrawBounds after the last calculateBounds, reported as the view size.
     */
    private int mBaseWidth, mBaseHeight;
    private static final int HANDLER_MSG_TYPE_DRAW_INVALIDATE = 0x5001;
    private static final int HANDLER_MSG_TYPE_SEEK = HANDLER_MSG_TYPE_DRAW_INVALIDATE + 1;


    /**
     * The video is opened and its size and duration are read before the surface is hooked, so an
     * IOException from VideoHelper stops construction. The frame loop starts at once, but no frame
     * is drawn until the surface exists and initDec finishes.
     */
    public VideoMarkView(Context context, String videoPath, SurfaceView surfaceView,PlayListener playListener) throws IOException {
        super(context);
        this.videoPath = videoPath;
        videoHelper = new VideoHelper(videoPath);
        videoHelper.init();

        videoWidth = videoHelper.getVideoWidth();
        videoHeight = videoHelper.getVideoHeight();
        duration = videoHelper.getVideoDuration();
        surfaceView.getHolder().addCallback(new HolderCallback());
        surfaceView.setOnTouchListener(this);
        mChoreographer = Choreographer.getInstance();
        mChoreographerCallback = new ChoreographerCallback();
        mHandlerThread = new HandlerThread("Capture thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), new HandlerCallback());
        mViable = true;
        mChoreographer.postFrameCallback(mChoreographerCallback);
        this.playListener = playListener;
    }


    @Override
    public final int getCenterX() {
        // The center is measured relative to the draw area, not the surface.
        return mDrawBounds.width() / 2;
    }


    @Override
    public final int getCenterY() {
        return mDrawBounds.height() / 2;
    }

    @Override
    public void export(Canvas canvas, long timeMillis, Rect clipBounds) {
        // Draws the video into mExportBounds, then scales the mark layer from draw-area to export
        // size. For example, a 1080x606 area exported to 1920x1080 is scaled by about 1.78 on each
        // axis. When clipBounds is given, it becomes the source rectangle.
        final ReentrantLock lock = mThreadLock;
        lock.lock();
        try {
            // The export bounds are fixed by the first canvas; later canvases of a different size
            // reuse them.
            if (mExportBounds.width() == 0 || mExportBounds.height() == 0) {
                calculateExportBounds(canvas);
            }

            canvas.save();
            if (clipBounds!=null)
            videoHelper.setSrcBounds(clipBounds);
            videoHelper.setBounds(mExportBounds);
            videoHelper.drawWithoutSetBounds(canvas, timeMillis);
            canvas.scale((float) mExportBounds.width() / mDrawBounds.width(), (float) mExportBounds.height() / mDrawBounds.height());
            draw(canvas, false);
            canvas.restore();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final int getViewHeight() {
        return mBaseHeight;
    }

    @Override
    public final int getViewWidth() {
        return mBaseWidth;
    }

    public Rect getDrawBounds() {
        return mDrawBounds;
    }

    public CommonDrawable getDrawable() {
        return videoHelper.getDrawable();
    }


    public long getDuration() {
        return duration;
    }

    public Looper getLooper() {
        return mHandlerThread.getLooper();
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Decoder start is asynchronous; the callback enables drawing and requests a frame.
     */
    public void initDec(Context context) {
        videoHelper.initDecoder(context, new VideoHelper.VideoHelperListener() {
            @Override
            public void onDecoderInitialized() {
                initEd = true;
                invalidate();
            }
        });
    }

    /**
     * Requests a redraw on the next frame.
     */
    @Override
    public void invalidate() {
        mNeedDraw = true;
    }


    @Override
    public final void lock() {
        mThreadLock.lock();
    }


    /**
     * Drawing is disabled first, so a draw after release skips its frame. Clearing mViable ends
     * the frame loop, and the capture thread is quit only once.
     */
    public void release() {
        final ReentrantLock lock = mThreadLock;
        lock.lock();
        initEd = false;
        videoHelper.release();
        if (mViable) {
            mViable = false;
            mHandlerThread.quit();
        }
        lock.unlock();
    }


    /**
     * Fits the video into the surface, keeping its aspect ratio, by cross-multiplying the two
     * ratios. For a 1080x1920 surface and a 1920x1080 video, 1920*1920 > 1080*1080, so the width
     * fills 1080 and the height is 1080*1080/1920 = 607. Centered at (540, 960), the bounds are 0,
     * 657, 1080, 1263, giving a height of 606 after halving. The method does nothing until both
     * surface sides are positive.
     */
    private void calculateBounds() {
        if (surfaceWidth > 0 && surfaceHeight > 0) {
            // 视频按比例居中放入 Surface
            final int surWidth = surfaceWidth / 2, surHeight = surfaceHeight / 2;
            final int videoWidth = this.videoWidth, videoHeight = this.videoHeight;
            final int finalWidth, finalHeight;
            if (videoWidth * surfaceHeight > videoHeight * surfaceWidth) {
                // 宽度拉满
                finalWidth = surfaceWidth;
                finalHeight = videoHeight * surfaceWidth / videoWidth;
            } else {
                // 高度拉满
                finalHeight = surfaceHeight;
                finalWidth = videoWidth * surfaceHeight / videoHeight;
            }
            mDrawBounds.set(surWidth - finalWidth / 2, surHeight - finalHeight / 2, surWidth + finalWidth / 2, surHeight + finalHeight / 2);
            mBaseWidth = mDrawBounds.width();
            mBaseHeight = mDrawBounds.height();
            matrix.reset();
            // The inherited matrix is reset to a translation by minus the bounds' top-left corner.
            matrix.setTranslate(-mDrawBounds.left, -mDrawBounds.top);
        }
    }

    private void calculateExportBounds(Canvas canvas) {
        final int dstWidth = canvas.getWidth();
        final int dstHeight = canvas.getHeight();
        mExportBounds.set(0, 0, dstWidth, dstHeight);

    }


    /**
     * Drops every pending message on the capture thread, draw messages included, before queueing
     * the seek, so only the newest seek is applied. The timestamp is cast to int, and any
     * exception while posting is ignored.
     */
    public void seekTo(long timestamp) {
        try {
            Log.i(TAG, "timestamp = " + timestamp);
            Message message = mHandler.obtainMessage();
            message.what = HANDLER_MSG_TYPE_SEEK;
            message.arg1 = (int) timestamp;
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendMessage(message);
        } catch (Exception e) {
        }

    }

    @Override
    public final void unlock() {
        mThreadLock.unlock();
    }

    public interface PlayListener {
        void onPrepared();
    }

    public class HolderCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "surfaceCreated");
            mSurfaceHolder = holder;
            invalidate();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(TAG, "surfaceChanged width" + width + " height = " + height);
            surfaceWidth = width;
            surfaceHeight = height;
            calculateBounds();
            invalidate();
            // Two redraw credits follow a resize, so drawContent requests two further frames after
            // this one.
            mReDrawCount = 2;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceHolder = null;
        }
    }

    public class ChoreographerCallback implements Choreographer.FrameCallback {
        @Override
        public void doFrame(long frameTimeNanos) {
            // Runs on the Choreographer's thread. Queued draw messages are cleared first, so at
            // most one draw is pending.
            if (mNeedDraw) {
                mNeedDraw = false;
                try {
                    mHandler.removeMessages(HANDLER_MSG_TYPE_DRAW_INVALIDATE);
                    mHandler.sendEmptyMessage(HANDLER_MSG_TYPE_DRAW_INVALIDATE);
                } catch (Exception e) {
                    return;
                }
            }
            // Once release clears mViable, the callback is not reposted and the frame loop stops.
            if (mViable) {
                mChoreographer.postFrameCallback(this);
            }
        }
    }

    /**
     * 绘制视频的帧,自带View的变焦/位移的/等等等等
     */
    private void drawContent() {
        // Runs on the capture thread with the lock held, using a hardware canvas from API 26 (O)
        // up. It paints the background, then the video frame at seekPosition inside mDrawBounds.
        // It then clips and translates the canvas so the mark layer draws in draw-area
        // coordinates.
        final SurfaceHolder holder = mSurfaceHolder;
        if (holder != null&&initEd) {
            Canvas sufCanvas = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    sufCanvas = holder.lockHardwareCanvas();
                } else {
                    sufCanvas = holder.lockCanvas();
                }
                sufCanvas.setDrawFilter(mPFD);
                sufCanvas.drawColor(bgColor);
                sufCanvas.save();
                Log.i(TAG, "mDrawBounds = " + mDrawBounds.toString());
                videoHelper.setBounds(mDrawBounds);
                videoHelper.drawWithoutSetBounds(sufCanvas, seekPosition);
                sufCanvas.clipRect(mDrawBounds);
                sufCanvas.translate(mDrawBounds.left, mDrawBounds.top);
                draw(sufCanvas, true);
                sufCanvas.restore();
                // onPrepared is reported once, after the first frame that draws without error, and
                // then the listener is dropped.
                if (playListener != null) {
                    playListener.onPrepared();
                    playListener = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // A locked canvas is always posted back to the holder that locked it.
                if (sufCanvas != null)
                    holder.unlockCanvasAndPost(sufCanvas);
            }
        }
        // Each pass spends one redraw credit to ask for another frame.
        if (mReDrawCount > 0) {
            mReDrawCount--;
            invalidate();
        }
    }


    public class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            final ReentrantLock lock = mThreadLock;
            lock.lock();
            try {

                switch (msg.what) {
                    case HANDLER_MSG_TYPE_DRAW_INVALIDATE: {
                        drawContent();
                        break;
                    }
                    case HANDLER_MSG_TYPE_SEEK: {
                        // A seek only stores the time and flags a redraw; the frame itself is
                        // drawn on the next Choreographer tick.
                        seekPosition = msg.arg1;
                        mNeedDraw = true;
                        break;
                    }
                }
            } finally {
                lock.unlock();
            }
            return true;
        }
    }
}
