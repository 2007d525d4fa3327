/*
 * Previews a video on a SurfaceView and draws the same frame onto export canvases. Callers only
 * mark a redraw as needed. A Choreographer frame callback turns that flag into at most one pending
 * draw message per vsync, and a dedicated HandlerThread does the drawing while holding a
 * ReentrantLock that export and release also take. Surface callbacks supply the holder and size
 * from which centered, padded draw bounds are computed. Drawing only starts after initDec reports
 * the decoder ready, and rotation and flips are applied around the canvas center in both preview
 * and export.
 */
package com.garsaza.watermark.system;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.garsaza.watermark.utils.video.VideoHelper;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 视频播放预览：按比例计算绘制区域，在绘制线程中绘制当前帧，
 * 并支持导出绘制和截取当前帧。
 */
public class VideoPlaySystem implements IVideoDrawable {

    private static final String TAG = "VideoPlaySystem";

    /**
     * Surface 尺寸变化后需要额外重绘的次数
     */
    private int mReDrawCount;
    /**
     * Cleared by release. While true, the frame callback keeps re-posting itself. It is volatile
     * because it is read on the Choreographer thread and written on whichever thread calls
     * release.
     */
    private volatile boolean mViable;
    //region 常用flag
    /**
     * 画面是否需要绘制
     */
    private boolean mNeedDraw;
    /**
     * Surface size comes from surfaceChanged, while the video size is read once in the
     * constructor; both feed calculateBounds.
     */
    private int surfaceHeight;
    private int surfaceWidth;
    private int videoHeight;
    private int videoWidth;
    /**
     * Turns on anti-aliasing and bitmap filtering for the preview canvas, so scaled and rotated
     * frames are smoothed.
     */
    private final PaintFlagsDrawFilter mPFD;
    /**
     * 全局handler监听到此次数作为当前画面绘制原因，绘制内容不用暂停，直接画
     */
    private static final int HANDLER_MSG_TYPE_DRAW_INVALIDATE = 0x5001;
    /**
     * 全局handler监听到此次数作为当前画面绘制原因，需先设置当前时间点再绘制
     */
    private static final int HANDLER_MSG_TYPE_SEEK = 0x5002;
    /**
     * 绘制区域内边距
     */
    public int drawPadding;
    /**
     * 旋转角度
     */
    private int angle;
    /**
     * Mirroring flags applied around the canvas center in both drawContent and export; changing
     * them never touches the bounds.
     */
    private boolean horizontalFlip;
    private boolean verticalFlip;
    /**
     * 用于锁定画布进行绘制的 SurfaceHolder
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * 播放进度
     */
    public long position;
    /**
     * 绘制区域
     */
    private Rect mDrawBounds;
    private long duration;
    private int bgColor = Color.parseColor("#232323");
    //endregion
    private String videoPath;
    private VideoHelper videoHelper;
    /**
     * Reused by every export call and rebuilt from that export canvas's size each time.
     */
    private Rect mExportBounds;
    private final Choreographer mChoreographer;
    private final ChoreographerCallback mChoreographerCallback;
    /**
     * 本系统全局拥有，绘制线程
     */
    private final HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Serializes the draw thread, export and release, since all of them set bounds on and draw
     * through the shared videoHelper.
     */
    private final ReentrantLock mThreadLock;
    /**
     * Receives the first drawn frame once and is then cleared in drawContent; onInit is only
     * called if it is still set.
     */
    private PlayListener playListener;

    /**
     * Choreographer.getInstance needs a Looper on the calling thread, so this must be constructed
     * on a looper thread such as the main thread. An IOException can only come from the
     * VideoHelper calls, which run before the thread starts or the callback is posted.
     */
    public VideoPlaySystem(String path, SurfaceView surfaceView, PlayListener playListener) throws IOException {
        mDrawBounds = new Rect();
        mExportBounds = new Rect();
        mChoreographer = Choreographer.getInstance();
        mChoreographerCallback = new ChoreographerCallback();
        mPFD = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mHandlerThread = new HandlerThread("Capture thread");
        mThreadLock = new ReentrantLock();
        this.videoPath = path;
        videoHelper = new VideoHelper(path);
        videoHelper.init();
        videoWidth = videoHelper.getVideoWidth();
        videoHeight = videoHelper.getVideoHeight();
        duration = videoHelper.getVideoDuration();

        surfaceView.getHolder().addCallback(new HolderCallback());
        mHandlerThread.start();
        // The handler and mViable must be ready before the frame callback is posted, because
        // doFrame sends messages through the handler.
        mHandler = new Handler(mHandlerThread.getLooper(), new HandlerCallback());
        mViable = true;
        mChoreographer.postFrameCallback(mChoreographerCallback);
        this.playListener = playListener;
    }

    /**
     * 计算绘制视频区域。
     */
    private void calculateBounds() {
        // Skipped until surfaceChanged reports a real size, which leaves the previous bounds in
        // place.
        if (surfaceWidth <= 0 || surfaceHeight <= 0) return;
        int centerX = surfaceWidth / 2;
        int centerY = surfaceHeight / 2;
        // Negative angles fold to their absolute value, so -90 and 270 both take the quarter-turn
        // branch. Any angle that is not a multiple of 180 is treated as a quarter turn.
        int degree = Math.abs(angle % 360);
        int showWidth;
        int showHeight;
        if (degree != 0 && degree != 180) {
            // Cross-multiplying compares the aspect ratios without floats: true when the video is
            // relatively wider than the rotated surface. Example: a 1920x1080 video on a 1920x1080
            // surface gives 1920*1920 > 1080*1080. Both video sizes must be nonzero or the divisions
            // below throw.
            if (videoWidth * surfaceWidth > videoHeight * surfaceHeight) {
                // For a quarter turn, the frame's width spans the surface height. Example with
                // padding 0, a 1080x1920 surface and a 1920x1080 video at 90 degrees: the products
                // tie, so the else branch gives showHeight=1080 and showWidth=1920, which fills
                // the surface after rotation.
                showWidth = surfaceHeight - drawPadding * 2;
                showHeight = videoHeight * showWidth / videoWidth;
            } else {
                showHeight = surfaceWidth - drawPadding * 2;
                showWidth = videoWidth * showHeight / videoHeight;
            }
        } else {
            // Example with padding 0, a 1080x1920 surface and a 1920x1080 video with no rotation:
            // 1920*1920 > 1080*1080, so showWidth=1080 and showHeight=1080*1080/1920=607. The
            // bounds become (0, 657, 1080, 1263), a band centered vertically.
            if (videoWidth * surfaceHeight > videoHeight * surfaceWidth) {
                showHeight = (surfaceWidth - drawPadding * 2) * videoHeight / videoWidth;
                showWidth = surfaceWidth - drawPadding * 2;
            } else {
                showWidth = (surfaceHeight - drawPadding * 2) * videoWidth / videoHeight;
                showHeight = surfaceHeight - drawPadding * 2;
            }
        }
        // Halving each size separately drops a pixel from odd sizes, as 607 becomes 606 above.
        mDrawBounds.set(centerX - showWidth / 2, centerY - showHeight / 2,
                centerX + showWidth / 2, centerY + showHeight / 2);
    }

    /**
     * 计算导出区域。
     */
    private void calculateExportBounds(Canvas canvas) {
        // No padding or aspect fit is applied here, so the frame fills the whole export canvas.
        // For a quarter turn the sizes swap so the rotated frame still fills it; for example, a
        // 720x1280 canvas at 90 degrees gives (-280, 280, 1000, 1000).
        int showWidth = canvas.getWidth();
        int showHeight = canvas.getHeight();
        int centerX = showWidth / 2;
        int centerY = showHeight / 2;
        int degree = Math.abs(angle % 360);
        if (degree != 0 && degree != 180) {
            int tmp = showHeight;
            showHeight = showWidth;
            showWidth = tmp;
        }
        mExportBounds.set(centerX - showWidth / 2, centerY - showHeight / 2,
                centerX + showWidth / 2, centerY + showHeight / 2);
        Log.i(TAG, "mExportBounds = " + mExportBounds.toString());
    }

    public void release() {
        // The lock waits for any draw or export in progress before the helper is released.
        // Clearing initEd makes later draw messages skip drawing. The mViable check quits the
        // thread and ends the frame loop only once.
        mThreadLock.lock();
        initEd = false;
        videoHelper.release();
        if (mViable) {
            mViable = false;
            mHandlerThread.quit();
        }
        mThreadLock.unlock();
    }

    /**
     * Set only by the decoder-ready callback in initDec and cleared by release; drawContent draws
     * nothing while it is false.
     */
    private boolean initEd;

    /**
     * 绘制回调
     */
    public class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(@NonNull Message message) {
            mThreadLock.lock();
            try {
                int handlerMessageType = message.what;
                switch (handlerMessageType) {
                    case HANDLER_MSG_TYPE_DRAW_INVALIDATE:
                        //邀请绘制
                        drawContent();
                        break;
                    case HANDLER_MSG_TYPE_SEEK:
                        //设置绘制进度
                        position = message.arg1;
                        invalidate();
                        break;
                }
            } finally {
                mThreadLock.unlock();
            }
            return true;
        }
    }

    /**
     * All pending messages of this handler are dropped first, so rapid seeks collapse to the
     * latest one. The time travels in the int arg1, so values beyond Integer.MAX_VALUE are
     * truncated by the cast.
     */
    public void seekTo(long time) {
        try {
            Log.i(TAG, "timestamp = " + time);
            Message msg = mHandler.obtainMessage();
            msg.what = HANDLER_MSG_TYPE_SEEK;
            msg.arg1 = (int) time;
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendMessage(msg);
        } catch (Exception ex) {
        }
    }

    /**
     * 绘制逻辑
     */
    private void drawContent() {
        // The holder is read once into a local so a concurrent surfaceDestroyed cannot null it
        // between the check and the unlock.
        SurfaceHolder holder = mSurfaceHolder;
        if (holder != null && initEd) {
            Canvas canvas = null;
            try {
                // Hardware canvas locking exists from API 26; older versions fall back to a
                // software canvas.
                if (Build.VERSION.SDK_INT >= 26) {
                    canvas = holder.lockHardwareCanvas();
                } else {
                    canvas = holder.lockCanvas();
                }
                canvas.setDrawFilter(mPFD);
                canvas.drawColor(bgColor);
                canvas.save();
                // Canvas applies later transforms to content first, so the frame is rotated and
                // then mirrored about the surface center.
                if (verticalFlip) {
                    canvas.scale(1, -1, canvas.getWidth() / 2, canvas.getHeight() / 2);
                }
                if (horizontalFlip) {
                    canvas.scale(-1, 1, canvas.getWidth() / 2, canvas.getHeight() / 2);
                }
                if (angle != 0) {
                    canvas.rotate(angle, canvas.getWidth() / 2, canvas.getHeight() / 2);
                }
                Log.i(TAG, "mDrawBounds = " + mDrawBounds.toString());
                // The preview bounds are set again on every draw because export replaces them on
                // the shared helper.
                videoHelper.setBounds(mDrawBounds);
                videoHelper.drawWithoutSetBounds(canvas, position);
                canvas.restore();
                // On the first successful frame the listener gets the bounds and onPrepared, then
                // it is cleared so later frames skip it.
                if (playListener != null) {
                    playListener.onFrame(mDrawBounds);
                    playListener.onPrepared();
                    playListener = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The canvas is unlocked through the holder it was locked from, even if the surface
                // was destroyed while drawing.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
        //调用系统的画面刷新逻辑，通知尺寸改变时，刷新一会
        if (mReDrawCount > 0) {
            // surfaceChanged sets two extra redraws. Each draw uses one and requests the next,
            // even when nothing could be drawn.
            mReDrawCount--;
            invalidate();
        }
    }

    public Bitmap capture() {
        // Fetches the frame at the current position at full video size without taking the lock or
        // applying rotation, flips or bounds.
        return videoHelper.getFrameAtTime(position, videoWidth, videoHeight);
    }

    @Override
    public void export(Canvas exportCanvas, long beginTime, Rect srcBounds) {
        // The lock keeps this from interleaving with a preview draw that also sets bounds on the
        // helper. Unlike the preview, it draws at beginTime rather than position.
        mThreadLock.lock();
        try {
            // Export bounds are computed for every export canvas, so angle changes and canvases of
            // other sizes are taken into account.
            calculateExportBounds(exportCanvas);
            exportCanvas.save();
            if (verticalFlip) {
                exportCanvas.scale(1, -1, exportCanvas.getWidth() / 2, exportCanvas.getHeight() / 2);
            }
            if (horizontalFlip) {
                exportCanvas.scale(-1, 1, exportCanvas.getWidth() / 2, exportCanvas.getHeight() / 2);
            }
            if (angle != 0) {
                exportCanvas.rotate(angle, exportCanvas.getWidth() / 2, exportCanvas.getHeight() / 2);
            }
            if (srcBounds != null) {
                videoHelper.setSrcBounds(srcBounds);
            }
            videoHelper.setBounds(mExportBounds);
            videoHelper.drawWithoutSetBounds(exportCanvas, beginTime);
            // Restoring returns the caller's canvas to its prior transform.
            exportCanvas.restore();
        } finally {
            mThreadLock.unlock();
        }
    }

    public Rect getDrawBounds() {
        // Returns the live Rect that calculateBounds updates in place, not a copy.
        return mDrawBounds;
    }

    public CommonDrawable getDrawable() {
        return videoHelper.getDrawable();
    }

    //region 通过 Choreographer 帧回调邀请绘制画面===========================================
    public class ChoreographerCallback implements android.view.Choreographer.FrameCallback {

        @Override
        public void doFrame(long frameTimeNanos) {
            //防抖处理
            if (mNeedDraw) {
                //复位
                mNeedDraw = false;
                // Clearing the flag and replacing any pending draw message means many invalidate
                // calls within one frame lead to a single draw. If sending throws, the method
                // returns without re-posting, which ends the loop.
                try {
                    mHandler.removeMessages(HANDLER_MSG_TYPE_DRAW_INVALIDATE);
                    mHandler.sendEmptyMessage(HANDLER_MSG_TYPE_DRAW_INVALIDATE);
                } catch (Exception ex) {
                    //有可能出现异常
                    return;
                }
            }
            if (mViable) {
                mChoreographer.postFrameCallback(this);
            }
        }

    }

    private void invalidate() {
        // Drawing happens only when the next frame callback turns this flag into a draw message.
        mNeedDraw = true;
    }

    //endregion

    //region Surface生命周期的处理，邀请画面刷新的请求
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
            // Set after invalidate so that two more draws follow the first one.
            mReDrawCount = 2;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // With the holder cleared, draw messages become no-ops until a new surface is created.
            mSurfaceHolder = null;
        }
    }

    public Looper getLooper() {
        // Lets callers run their own handlers on the drawing thread.
        return mHandlerThread.getLooper();
    }

    public void setVerticalFlip(boolean verticalFlip) {
        this.verticalFlip = verticalFlip;
        invalidate();
    }

    public void setHorizontalFlip(boolean horizontalFlip) {
        this.horizontalFlip = horizontalFlip;
        invalidate();
    }

    public void setAngle(int angle) {
        this.angle = angle;
        // Only the angle affects the aspect fit, so only this setter recomputes the bounds.
        calculateBounds();
        invalidate();
    }

    public void setDrawPadding(int padding) {
        // Neither recomputes bounds nor redraws; the padding takes effect on the next
        // surfaceChanged or setAngle.
        drawPadding = padding;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * @param context 上下文
     */
    public void initDec(Context context) {
        // Drawing stays disabled until the decoder reports readiness, which enables it, requests a
        // draw and notifies onInit.
        videoHelper.initDecoder(context, new VideoHelper.VideoHelperListener() {
            @Override
            public void onDecoderInitialized() {
                initEd = true;
                invalidate();
                if (playListener != null) {
                    playListener.onInit();
                }
            }
        });
    }

    /**
     * Only onPrepared must be implemented; onFrame and onInit default to no-ops.
     */
    public interface PlayListener {
        void onPrepared();

        default void onFrame(Rect bounds) {
        }

        default void onInit() {
        }
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
