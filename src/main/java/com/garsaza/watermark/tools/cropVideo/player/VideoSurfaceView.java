/*
 * Draws a CommonDrawable onto a SurfaceView at a chosen timestamp, through a view matrix, on a
 * dedicated HandlerThread. A Choreographer frame callback polls mNeedDraw each frame and sends a
 * draw message; the handler thread then draws at mGlobalTime while holding mThreadLock. Seeks also
 * go through the handler thread: they set mGlobalTime and flag a redraw, which the next frame then
 * picks up. export renders the same drawable into any canvas under the same lock, and release
 * quits the thread and stops the frame callback from rescheduling.
 */
package com.garsaza.watermark.tools.cropVideo.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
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

    private static final String TAG = "VideoSurfaceView";
    /**
     * Message codes handled on mHandlerThread by HandlerCallback.
     */
    private static final int HANDLER_MSG_TYPE_DRAW_INVALIDATE = 0x7001;
    private static final int HANDLER_MSG_TYPE_SEEK = 0x7002;

    public CommonDrawable drawable;
    private Matrix mMatrix = new Matrix();
    private SurfaceHolder mSurfaceHolder;
    /**
     * Set by invalidate, postInvalidate, surface creation, surface changes and seeks; the frame
     * callback consumes it.
     */
    private boolean mNeedDraw;
    /**
     * Cleared by release; after that the frame callback stops re-posting itself and
     * onAttachedToWindow does not restart it.
     */
    private volatile boolean mViable;
    /**
     * Time passed to the drawable on each redraw; only seek messages change it.
     */
    private long mGlobalTime;
    private final Choreographer mChoreographer = Choreographer.getInstance();
    private final ChoreographerCallback mChoreographerCallback = new ChoreographerCallback();
    private final HandlerThread mHandlerThread = new HandlerThread("VideoSurfaceView thread");
    private Handler mHandler;
    private final PaintFlagsDrawFilter mPFD = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int mBackgroundColor;
    /**
     * Makes export, release and every handler-thread message exclusive, so an export never runs
     * alongside a draw or a seek.
     */
    private final ReentrantLock mThreadLock = new ReentrantLock();

    public VideoSurfaceView(Context context) {
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackgroundColor = Color.parseColor("#232323");
        init();
    }

    private void init() {
        getHolder().addCallback(new HolderCallback());
        mHandlerThread.start();
        // The thread must be started before getLooper; drawing and seek updates then run off the
        // UI thread.
        mHandler = new Handler(mHandlerThread.getLooper(), new HandlerCallback());
        mViable = true;
        mChoreographer.postFrameCallback(mChoreographerCallback);
    }

    /**
     * Maps the rect region of the drawable's source onto the whole canvas at the given timestamp;
     * holding the lock keeps the handler thread from drawing while the bounds change. The bounds
     * are set again by the next drawContent, but the source bounds set here stay on the drawable.
     */
    public void export(Canvas canvas, long timestamp, Rect rect) {
        mThreadLock.lock();
        try {
            drawable.setSrcBounds(rect.left,rect.top,rect.right,rect.bottom);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas, timestamp);
        } finally {
            mThreadLock.unlock();
        }
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        mNeedDraw = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-posts the frame callback that onDetachedFromWindow removed.
        if (mViable) {
            mChoreographer.removeFrameCallback(mChoreographerCallback);
            mChoreographer.postFrameCallback(mChoreographerCallback);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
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

    /**
     * Holding the lock means no message is being handled while the thread quits; later messages
     * are no longer processed, and the cleared flag ends the frame loop.
     */
    public void release() {
        mThreadLock.lock();
        if (mViable) {
            if (mHandlerThread != null) {
                mHandlerThread.quit();
            }
        }
        mViable = false;
        mThreadLock.unlock();
    }

    /**
     * Seek example: seekTo(1500) makes the handler set mGlobalTime to 1500 and flag a redraw, and
     * the next doFrame sends a draw message that renders at 1500. msg.arg1 holds an int, so the
     * duration is cast.
     */
    public void seekTo(long duration) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = HANDLER_MSG_TYPE_SEEK;
            msg.arg1 = (int) duration;
            mHandler.sendMessage(msg);
        }
    }


    public void setDrawable(CommonDrawable drawable ) {
        this.drawable = drawable;
    }

    /**
     * An identity argument is treated as null, and Matrix.set(null) resets to identity. For
     * example, with the current matrix at identity, passing identity changes nothing, while
     * passing a scale matrix makes the second clause true, so the matrix is copied and a redraw
     * flagged.
     */
    public void setImageMatrix(Matrix matrix) {
        if (matrix != null && matrix.isIdentity()) {
            matrix = null;
        }
        if ((matrix == null && !this.mMatrix.isIdentity())
                || !((matrix == null || this.mMatrix.equals(matrix)))) {
            // Uses the same monitor as the concat in drawContent, so the handler thread never sees
            // a half-copied matrix.
            synchronized (mMatrix) {
                this.mMatrix.set(matrix);
            }
            invalidate();
        }
    }

    /**
     * Changes only the source region, without flagging a redraw; drawable must already be set.
     */
    public void setSrcBounds(Rect rect) {
        drawable.setSrcBounds(rect.left, rect.top, rect.right, rect.bottom);
    }

    // Once per frame, hands a pending redraw over to the handler thread.
    private class ChoreographerCallback implements Choreographer.FrameCallback {

        @Override
        public void doFrame(long frameTimeNanos) {
            // The flag is cleared before the message is sent, so a seek handled meanwhile keeps its
            // redraw. If sending throws, this returns before re-posting, and no further frames are
            // scheduled.
            if (mNeedDraw) {
                mNeedDraw = false;
                try {
                    mHandler.sendEmptyMessage(HANDLER_MSG_TYPE_DRAW_INVALIDATE);
                } catch (Exception e) {
                    return;
                }
            }
            if (mViable) {
                mChoreographer.postFrameCallback(this);
            }
        }
    }

    private class HolderCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "surfaceCreated");
            // The holder is kept for the handler thread, and the flag makes the first frame after
            // creation paint.
            mSurfaceHolder = holder;
            mNeedDraw = true;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.v(TAG, "surfaceChanged width" + width + " height = " + height);
            invalidate();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Once it is cleared, drawContent skips drawing.
            mSurfaceHolder = null;
        }
    }

    private void drawContent() {
        long uptimeMillis = SystemClock.uptimeMillis();
        // Read once into a local, so a surfaceDestroyed during this pass cannot null it between
        // the lock and the unlock.
        SurfaceHolder surfaceHolder = mSurfaceHolder;
        if (surfaceHolder != null && drawable != null) {
            Canvas canvas = null;
            try {
                // From Android O onward a hardware-accelerated canvas is locked; earlier versions
                // lock a software canvas.
                canvas = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? surfaceHolder.lockHardwareCanvas()
                        : surfaceHolder.lockCanvas();
                canvas.setDrawFilter(mPFD);
                canvas.drawColor(mBackgroundColor);
                // Restoring to the count taken before save undoes the matrix concat and any saves
                // the drawable leaves open.
                int saveCount = canvas.getSaveCount();
                canvas.save();
                if (mMatrix != null) {
                    synchronized (mMatrix) {
                        canvas.concat(mMatrix);
                    }
                }
                // The drawable is laid out at its intrinsic size, and mMatrix alone maps it onto
                // the surface.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawable.draw(canvas, mGlobalTime);
                canvas.restoreToCount(saveCount);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The canvas is posted whenever locking succeeded, even if drawing threw and the
                // exception was only logged.
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
        Log.i(TAG, "drawContent sss use time = " + (SystemClock.uptimeMillis() - uptimeMillis));
    }

    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            mThreadLock.lock();
            try {
                switch (msg.what) {
                    case HANDLER_MSG_TYPE_DRAW_INVALIDATE:
                        drawContent();
                        break;
                    case HANDLER_MSG_TYPE_SEEK:
                        mGlobalTime = msg.arg1;
                        mNeedDraw = true;
                        break;
                }
            } finally {
                mThreadLock.unlock();
            }
            // Returning false means the Handler's own handleMessage also runs after this callback.
            return false;
        }
    }
}
