/*
 * Draws a Drawable onto this SurfaceView's own surface from a handler thread, at most once per
 * display frame. Calls to invalidate, postInvalidate, surface creation and seekTo only set
 * mNeedDraw. A self-reposting Choreographer callback turns that flag into a draw message, which
 * HandlerCallback handles under mThreadLock by calling drawContent. initHandler must run before
 * frames can send messages, and release ends the frame chain and quits any thread initHandler
 * created. The surface holder is set and cleared by HolderCallback, and mThreadLock keeps that
 * clearing from overlapping a draw.
 */
package com.garsaza.watermark.tools.replaceCover.surfaceVideoView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Choreographer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.garsaza.watermark.renderer.video.videodrawable.commondrawable.CommonDrawable;

import java.util.concurrent.locks.ReentrantLock;

public class VideoSurfaceView extends SurfaceView {

    private SurfaceHolder mSurfaceHolder;
    private HandlerThread mHandlerThread;

    private Handler mHandler;
    private static final int HANDLER_MSG_TYPE_DRAW_INVALIDATE = 0x7001;
    private static final int HANDLER_MSG_TYPE_SEEK = 0x7002;

    private static final String TAG = "VideoSurfaceView";
    private Matrix mMatrix = new Matrix();
    /**
     * Dirty flag shared by the UI thread and the handler thread; the frame callback clears it only
     * after the draw message has been queued.
     */
    private boolean mNeedDraw;
    private final Choreographer mChoreographer = Choreographer.getInstance();
    private final ChoreographerCallback mChoreographerCallback = new ChoreographerCallback();
    private final PaintFlagsDrawFilter mPFD = new PaintFlagsDrawFilter(0,
        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * True from initHandler until release; while it is true, the frame callback re-posts itself
     * every frame and onAttachedToWindow re-registers it.
     */
    private volatile boolean mViable;
    /**
     * Held for each handler message, in release and in surfaceDestroyed, so a draw never runs
     * while the thread is quit or the holder is cleared.
     */
    private final ReentrantLock mThreadLock = new ReentrantLock();

    public Drawable drawable;
    private RectF mDrawBounds = new RectF();
    /**
     * Last seek position in milliseconds, passed to CommonDrawable.draw so the drawable renders
     * the frame at that time.
     */
    private long mGlobalTime;


    public class ChoreographerCallback implements  Choreographer.FrameCallback {

        @Override
        public void doFrame(long frameTimeNanos) {
            // Several invalidations within one frame collapse into a single draw message.
            if (mNeedDraw) {
                try {
                    //（发送draw命令）
                    mHandler.sendEmptyMessage(HANDLER_MSG_TYPE_DRAW_INVALIDATE);
                } catch (Exception e) {
                    // Returning here, for example when mHandler is still null, leaves mNeedDraw
                    // set and skips the re-post below, so no further frames arrive until
                    // onAttachedToWindow or initHandler posts the callback again.
                    return;
                }

                mNeedDraw = false;
            }

            if (mViable) {
                mChoreographer.postFrameCallback(this);
            }
        }
    }

    public VideoSurfaceView(Context context)
    {
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        //监听Surface的创建、变化和销毁
        getHolder().addCallback(new HolderCallback());
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * With a null looper a private HandlerThread is started and later quit by release; a supplied
     * looper is used as given and release does not quit it.
     */
    public void initHandler(Looper looper) {
        if (looper == null) {
            mHandlerThread = new HandlerThread("VideoSurfaceView thread");
            mHandlerThread.start();
            //handler非主线程初始化，需要传入Looper。
            looper = mHandlerThread.getLooper();
        }

        //创建handler用于处理draw和seek命令
        mHandler = new Handler(looper, new HandlerCallback());

        // Set before posting so the first doFrame already re-posts itself.
        mViable = true;
        //用mChoreographerCallback监听每一帧
        mChoreographer.postFrameCallback(mChoreographerCallback);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Setting the flag is what schedules a surface draw on the next frame; super.invalidate()
        // only covers the View's regular drawing.
        mNeedDraw = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //重新绑定
        if (mViable) {
            // Removing first ensures that only one copy of the callback is registered after a
            // re-attach.
            mChoreographer.removeFrameCallback(mChoreographerCallback);
            mChoreographer.postFrameCallback(mChoreographerCallback);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        //解除绑定
        if (mChoreographer != null) {
            mChoreographer.removeFrameCallback(mChoreographerCallback);
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
        mNeedDraw = true;
    }

    //（释放handler、Looper线程）
    public void release() {
        // Taking the lock waits for any message in progress, so a draw is not cut off mid-frame by
        // quitting its looper.
        mThreadLock.lock();
        if (mViable && mHandlerThread != null) {
            mHandlerThread.quit();
        }
        mViable = false;
        mThreadLock.unlock();
    }

    //发送seek命令
    public void seekTo(long ms) {
        if (null != mHandler) {
            Message msg = mHandler.obtainMessage();
            msg.what = HANDLER_MSG_TYPE_SEEK;
            // arg1 is an int, so times above Integer.MAX_VALUE ms wrap; for example 2147483648
            // becomes -2147483648.
            msg.arg1 = (int) ms;
            mHandler.sendMessage(msg);
        }
    }

    //设置绘制区域
    public void setDrawBounds(Rect bounds) {
        mDrawBounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    //设置图像矩阵，矩阵变化时重绘
    //矩阵是3乘3的
    public void setImageMatrix(Matrix matrix) {
        // An identity matrix is treated like null, meaning no transform; for example, passing
        // identity while mMatrix is already identity changes nothing and triggers no redraw.
        if (matrix != null && matrix.isIdentity()) {
            matrix = null;
        }

        if (matrix == null && !mMatrix.isIdentity() ||
            (matrix != null && !mMatrix.equals(matrix))) {
            // Locked because drawContent concatenates mMatrix on the handler thread; set(null)
            // resets it to identity.
            synchronized (mMatrix) {
                mMatrix.set(matrix);
            }
            invalidate();
        }
    }

    public class HolderCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "surfaceCreated");
            mSurfaceHolder = holder;
            // Ensures that the first frame after the surface appears paints content even if
            // nothing invalidated.
            mNeedDraw = true;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(TAG, "surfaceChanged width" + width
                + " height = " + height);
            invalidate();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mThreadLock.lock();
            try {
                // Cleared under the lock so drawContent sees either a usable holder or null, never
                // a change partway through a draw.
                mSurfaceHolder = null;
            } finally {
                mThreadLock.unlock();
            }
        }
    }

    public class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            ReentrantLock lock = mThreadLock;
            lock.lock();

            try {
                switch (msg.what) {
                    case HANDLER_MSG_TYPE_DRAW_INVALIDATE:
                        drawContent();
                        break;
                    case HANDLER_MSG_TYPE_SEEK:
                        // The seek only stores the time and flags a redraw; the drawing happens
                        // when the next frame callback sends a draw message.
                        mGlobalTime = msg.arg1;
                        mNeedDraw = true;
                        break;
                    default:
                        break;
                }
            } finally {
                lock.unlock();
            }
            // Returning false lets the Handler also run its own handleMessage.
            return false;
        }
    }

    //（绘制）
    private void drawContent() {
        long drawStartTime = SystemClock.uptimeMillis();
        // Nothing is drawn without a surface or a drawable, or when the bounds have zero or
        // negative width; height is not checked.
        if (null != mSurfaceHolder && null != drawable
            && mDrawBounds.width() > 0) {
            Canvas canvas = null;
            try {
                // From API 26 the hardware-accelerated canvas is used; older versions fall back to
                // a software canvas.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //锁定当前的mSurfaceHolder
                    //返回一个硬件加速的画布，用于绘制到Surface上。
                    canvas = mSurfaceHolder.lockHardwareCanvas();
                } else {
                    //锁定当前的mSurfaceHolder
                    canvas = mSurfaceHolder.lockCanvas();
                }

                //设置抗锯齿和位图过滤
                canvas.setDrawFilter(mPFD);
                //将画布清理为透明
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                //保存当前的画布状态
                int saveCount = canvas.getSaveCount();
                //在mDrawBounds区域内新建图层
                canvas.saveLayer(mDrawBounds, null);

                // The transform is applied inside the layer saved on mDrawBounds, so
                // restoreToCount both undoes it and composites the layer clipped to those bounds.
                if (mMatrix != null) {
                    //对画布应用矩阵变换
                    synchronized (mMatrix) {
                        canvas.concat(mMatrix);
                    }
                }
                //按固有尺寸设置drawable的边界
                drawable.setBounds(
                    0,
                    0,
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight()
                );

                //CommonDrawable按当前时间绘制
                if (drawable instanceof CommonDrawable) {
                    ((CommonDrawable) drawable).draw(canvas, mGlobalTime);
                } else {
                    // Other drawables ignore mGlobalTime, so a seek only repaints the same image.
                    drawable.draw(canvas);
                }
                //回滚到count的状态（回到图层）
                canvas.restoreToCount(saveCount);
            } catch (Exception ex) {
                // Drawing errors are only logged; the finally block still posts any locked canvas
                // so the surface is not left locked.
                ex.printStackTrace();
            } finally {
                //如果有画布
                if (null != canvas) {
                    //画布解除锁定同时发送到画面上
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }

        // Also measured when drawing was skipped, so a near-zero time may mean nothing was drawn.
        long drawEndTime = SystemClock.uptimeMillis();
        Log.i(TAG, "drawContent sss use time = " + (drawEndTime - drawStartTime));
    }
}
