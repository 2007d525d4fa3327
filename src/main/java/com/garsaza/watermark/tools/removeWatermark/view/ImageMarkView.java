/*
 * Shows an image on a SurfaceView and lets the user paint freehand strokes over it, keeping
 * finished strokes in a shared WaterMarkPath. Touch handlers build the current stroke and call
 * invalidate, which only raises a flag. A Choreographer frame callback turns that flag into a
 * message for the background capture thread, whose handler redraws the image and strokes while
 * holding the reentrant lock. Surface callbacks supply the holder and size, from which the image's
 * fitted, centered bounds are derived; strokes are drawn after translating the canvas to those
 * bounds. release stops the frame loop and the thread.
 */
package com.garsaza.watermark.tools.removeWatermark.view;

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
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.garsaza.watermark.tools.removeWatermark.utils.DrawPath;
import com.garsaza.watermark.tools.removeWatermark.utils.WaterMarkPath;
import com.garsaza.watermark.tools.touch.MarkSystem;
import com.garsaza.watermark.tools.utils.UBitmapDrawable;

import java.util.concurrent.locks.ReentrantLock;

public class ImageMarkView extends MarkSystem {
    private static final String TAG = "VideoMarkView";
    /**
     * Minimum change in x or y before a move event adds a curve segment to the current stroke.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private static final int HANDLER_MSG_TYPE_DRAW_INVALIDATE = 0x5001;
    private static final int HANDLER_MSG_TYPE_SEEK = 0x5002;

    private Paint mPaint;
    private float mX, mY;
    private DrawPath drawPath;

    private SurfaceHolder mSurfaceHolder;

    private final Choreographer mChoreographer = Choreographer.getInstance();
    private final ImageMarkView.ChoreographerCallback mChoreographerCallback = new ImageMarkView.ChoreographerCallback();

    private final PaintFlagsDrawFilter mPFD = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private final HandlerThread mHandlerThread = new HandlerThread("Capture thread");
    private final ReentrantLock mThreadLock = new ReentrantLock();

    private int mBaseHeight;
    private int mBaseWidth;

    /**
     * While true, the frame callback keeps reposting itself; release clears it to end the loop.
     */
    private volatile boolean mViable;
    /**
     * Set by invalidate from any thread and consumed at most once per frame by doFrame, so many
     * requests collapse into one redraw.
     */
    private volatile boolean mNeedDraw;

    private Handler mHandler;

    /**
     * Extra redraws still owed after a surface change; each drawContent pass uses one and requests
     * another frame until it reaches zero.
     */
    private int mReDrawCount;
    private int bgColor = Color.parseColor("#232323");

    private WaterMarkPath waterMarkPath;
    private int imageWidth, imageHeight;
    private MarkListener markListener;
    private boolean firstDraw = true;
    private UBitmapDrawable uBitmapDrawable;
    private Rect mDrawBounds = new Rect();
    private int surfaceWidth, surfaceHeight;

    public ImageMarkView(Context context, String imPath, SurfaceView surfaceView, MarkListener markListener) {
        super(context);
        this.markListener = markListener;
        uBitmapDrawable = new UBitmapDrawable(imPath);
        imageWidth = uBitmapDrawable.getIntrinsicWidth();
        imageHeight = uBitmapDrawable.getIntrinsicHeight();
        setPaintStyle();
        waterMarkPath = new WaterMarkPath();
        surfaceView.getHolder().addCallback(new HolderCallback());
        surfaceView.setOnTouchListener(this);

        // The thread must be running before its looper is taken for the handler.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), new HandlerCallback());

        mViable = true;
        mChoreographer.postFrameCallback(mChoreographerCallback);
    }

    /**
     * Fits the image inside the surface, keeping its aspect ratio, and centers it. Example:
     * surface 1080x1920 and image 2000x1000 gives 3,840,000 > 1,080,000, so width limits: drawW
     * 1080, drawH 540, bounds (0,690,1080,1230). Halving with integers can trim a pixel from odd
     * sizes.
     */
    private void calculateBounds() {
        // Before the surface reports a size, the bounds stay as they were.
        if (surfaceWidth <= 0 || surfaceHeight <= 0) {
            return;
        }
        int x = surfaceWidth / 2;
        int y = surfaceHeight / 2;
        int drawW = imageWidth, drawH = imageHeight;
        // Calculate with surface aspect ratio
        if (imageWidth * surfaceHeight > imageHeight * surfaceWidth) {
            drawW = surfaceWidth;
            drawH = imageHeight * drawW / imageWidth;
        } else {
            drawH = surfaceHeight;
            drawW = imageWidth * drawH / imageHeight;
        }
        int halfW = drawW / 2;
        int halfH = drawH / 2;
        mDrawBounds.set(x - halfW, y - halfH, x + halfW, y + halfH);
        mBaseWidth = mDrawBounds.width();
        mBaseHeight = mDrawBounds.height();
        // The inherited matrix becomes a pure translation by the negated bounds origin, mapping
        // surface positions to positions relative to the image's top-left.
        matrix.reset();
        matrix.setTranslate(-mDrawBounds.left, -mDrawBounds.top);
    }

    public Rect getDrawBounds() {
        return mDrawBounds;
    }

    /**
     * Runs on the capture thread under the lock. Paints the background and image, then clips and
     * translates to the bounds so strokes are cut at the image edge and use image-relative
     * coordinates; committed strokes come before the stroke in progress. With no surface it still
     * consumes a pending redraw.
     */
    private void drawContent() {
        SurfaceHolder surfaceHolder = mSurfaceHolder;
        if (surfaceHolder == null || waterMarkPath == null) {
            if (mReDrawCount > 0) {
                mReDrawCount--;
                invalidate();
            }
            return;
        }
        Canvas canvas = null;
        try {
            // API 26 and above get a hardware-accelerated canvas.
            if (Build.VERSION.SDK_INT >= 26) {
                canvas = surfaceHolder.lockHardwareCanvas();
            } else {
                canvas = surfaceHolder.lockCanvas();
            }
            canvas.setDrawFilter(mPFD);
            canvas.drawColor(bgColor);
            canvas.save();
            Log.i(TAG, "mDrawBounds = " + mDrawBounds.toString());
            uBitmapDrawable.setBounds(mDrawBounds);
            uBitmapDrawable.draw(canvas);
            canvas.clipRect(mDrawBounds);
            canvas.translate(mDrawBounds.left, mDrawBounds.top);
            draw(canvas, true);
            drawPath(canvas);
            if (drawPath != null) {
                drawPath.draw(canvas, mPaint);
            }
            canvas.restore();
            // The listener hears about the first successful frame once, and a further frame is
            // requested.
            if (markListener != null && firstDraw) {
                markListener.onFirstDraw();
                firstDraw = false;
                invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The canvas is posted only if locking succeeded; an exception while drawing drops
            // that frame.
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
        if (mReDrawCount > 0) {
            mReDrawCount--;
            invalidate();
        }
    }

    /**
     * The lock is reentrant, so this also works when the caller already holds it, as drawContent
     * and getPaintBitmap do.
     */
    private void drawPath(Canvas canvas) {
        lock();
        try {
            waterMarkPath.draw(canvas, mPaint);
        } finally {
            unlock();
        }
    }

    private void setPaintStyle() {
        // 先创建一个画笔
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setDither(true);
        mPaint.setColor(Color.parseColor("#FE7122"));
    }

    /**
     * Example: last point (100,100) and new point (103,110): dy 10 reaches the tolerance, so a
     * quadratic segment with control (100,100) ends at the midpoint (101.5,105), and the anchor
     * moves to (103,110). Smaller moves are ignored without moving the anchor. Needs the stroke
     * created on ACTION_DOWN.
     */
    private void touchMove(float x, float y) {
        lock();
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            drawPath.getPath().quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
        unlock();
    }

    private void touchStart(float x, float y) {
        lock();
        drawPath.getPath().moveTo(x, y);
        mX = x;
        mY = y;
        unlock();
    }

    /**
     * Ends the stroke at the last accepted point and adds it to the committed strokes.
     */
    private void touchUp() {
        lock();
        drawPath.getPath().lineTo(mX, mY);
        waterMarkPath.addDrawPath(drawPath);
        unlock();
    }

    /**
     * Center of the displayed image in image-relative coordinates.
     */
    @Override
    public final int getCenterX() {
        return mDrawBounds.width() / 2;
    }

    @Override
    public final int getCenterY() {
        return mDrawBounds.height() / 2;
    }

    @Override
    public final int getViewHeight() {
        return mBaseHeight;
    }

    @Override
    public final int getViewWidth() {
        return mBaseWidth;
    }

    public Looper getLooper() {
        return mHandlerThread.getLooper();
    }

    public WaterMarkPath getMarkPath() {
        ReentrantLock reentrantLock = mThreadLock;
        reentrantLock.lock();
        try {
            return waterMarkPath;
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * Renders only the strokes, on a transparent bitmap the size of the displayed image, without
     * the image itself. Before the surface is sized these dimensions are zero, which
     * Bitmap.createBitmap rejects.
     */
    public Bitmap getPaintBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(mBaseWidth, mBaseHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        lock();
        drawPath(canvas);
        unlock();
        return bitmap;
    }

    /**
     * Does not draw directly; the flag is picked up on the next frame and drawing happens on the
     * capture thread.
     */
    @Override
    public void invalidate() {
        mNeedDraw = true;
    }

    @Override
    public void lock() {
        mThreadLock.lock();
    }

    @Override
    public void unlock() {
        mThreadLock.unlock();
    }

    @Override
    public final boolean onUnhandledTouch(MotionEvent event) {
        return pathTouchEvent(event);
    }

    public class ChoreographerCallback implements Choreographer.FrameCallback {

        @Override
        public void doFrame(long frameTimeNanos) {
            if (mNeedDraw) {
                mNeedDraw = false;
                try {
                    // Pending messages are dropped so at most one redraw stays queued; if this
                    // throws, the loop stops because the callback is not reposted.
                    mHandler.removeCallbacksAndMessages(null);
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

    /**
     * Always consumes the event. A down starts a new stroke with the current paint size; up and
     * cancel both finish it. The listener gets a clone of the stroke, and the reference is cleared
     * under the lock so the next frame no longer draws it as in progress.
     */
    public boolean pathTouchEvent(MotionEvent event) {
        // 获取触摸点坐标
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawPath = new DrawPath(waterMarkPath.getPaintSize());
                touchStart(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchUp();
                invalidate();
                if (markListener != null) {
                    lock();
                    markListener.onPathAdd(drawPath.clone());
                    drawPath = null;
                    unlock();
                }
                break;
        }
        return true;
    }

    /**
     * A second call recycles the drawable again but leaves the already stopped loop and thread
     * alone.
     */
    public void release() {
        ReentrantLock reentrantLock = mThreadLock;
        reentrantLock.lock();
        uBitmapDrawable.recycle();
        if (mViable) {
            mViable = false;
            mHandlerThread.quit();
        }
        reentrantLock.unlock();
    }

    /**
     * Swaps the displayed image under the lock so no draw sees a recycled bitmap; the bounds are
     * not recomputed, so the new image fills the current bounds.
     */
    public void setOutPath(String outPath) {
        ReentrantLock reentrantLock = mThreadLock;
        reentrantLock.lock();
        try {
            if (uBitmapDrawable != null) {
                uBitmapDrawable.recycle();
            }
            uBitmapDrawable = new UBitmapDrawable(outPath);
            invalidate();
        } finally {
            reentrantLock.unlock();
        }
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
            Log.v(TAG, "surfaceChanged width" + width + " height = " + height);
            surfaceWidth = width;
            surfaceHeight = height;
            calculateBounds();
            invalidate();
            // Set after invalidate, so two more redraws follow the first one.
            mReDrawCount = 2;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Later drawContent passes skip drawing until a new surface is created.
            mSurfaceHolder = null;
        }
    }

    /**
     * Runs on the capture thread and holds the lock for the whole message, so touch edits and
     * getMarkPath wait for a draw to finish.
     */
    public class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            final ReentrantLock lock = mThreadLock;
            lock.lock();
            try {
                switch (msg.what) {
                    case HANDLER_MSG_TYPE_DRAW_INVALIDATE:
                        drawContent();
                        break;
                    case HANDLER_MSG_TYPE_SEEK:
                        mNeedDraw = true;
                        break;
                }
            } finally {
                lock.unlock();
            }
            return true;
        }
    }

    /**
     * Callbacks are made from the capture thread for onFirstDraw and from the touch thread for
     * onPathAdd.
     */
    public interface MarkListener {

        void onFirstDraw();

        void onPathAdd(DrawPath drawPath);
    }
}
