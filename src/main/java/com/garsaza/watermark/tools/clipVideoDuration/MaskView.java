/*
 * Draws a single video frame onto a SurfaceView from a background handler thread, with the main
 * thread's Choreographer deciding when a draw is due. Callers set a VideoHelper, then call seekTo
 * to show the frame at a position or setGone to clear the surface; both only post state changes to
 * the handler thread, which then sets mNeedDraw. On each vsync the frame callback turns a set
 * mNeedDraw into one draw message, and drawContent paints under mThreadLock, the same lock
 * surfaceDestroyed takes before dropping the holder. release stops both the handler thread and the
 * frame polling.
 */
package com.garsaza.watermark.tools.clipVideoDuration;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Choreographer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.activity.result.OutlineUtils;
import androidx.annotation.NonNull;

import com.garsaza.watermark.utils.video.VideoHelper;

import java.util.concurrent.locks.ReentrantLock;

public class MaskView
{
    private static final String TAG = "VideoPlaySystem";
    private final Choreographer mChoreographer = Choreographer.getInstance();
    private final ChoreographerCallback mChoreographerCallback = new ChoreographerCallback();
    private SurfaceHolder mSurfaceHolder;
    private final PaintFlagsDrawFilter mPFD = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    /**
     * When true, drawContent clears the surface instead of drawing the frame; the hide message
     * sets it and a seek message clears it.
     */
    private boolean gone;

    /**
     * Dirty flag polled once per vsync by ChoreographerCallback; setting it from any thread only
     * schedules a draw, it does not draw by itself.
     */
    private boolean mNeedDraw;
    /**
     * Cleared by release; while true, doFrame keeps re-posting itself, so clearing it ends the
     * frame polling.
     */
    private volatile boolean mViable;

    private Handler mHandler;
    private final HandlerThread mHandlerThread;
    private final ReentrantLock mThreadLock;

    private static final int HANDLER_MSG_TYPE_DRAW_INVALIDATE = 0x5001;
    private static final int HANDLER_MSG_TYPE_SEEK = 0x5002;
    private static final int HANDLER_MSG_TYPE_GONE = 0x5003;


    private VideoHelper videoHelper;
    private  int videoWidth;
    private  int videoHeight;
    private long duration;
    public long seekPosition;


    /**
     * Extra draws still owed after the current one; drawContent decrements it and re-invalidates
     * while it is positive.
     */
    private int mReDrawCount;

    public MaskView(SurfaceView surfaceView)
    {
        mThreadLock = new ReentrantLock();


        mHandlerThread = new HandlerThread("Capture thread");
        surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        surfaceView.getHolder().addCallback(new HolderCallback());

        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), new HandlerCallback());


        mViable = true;
        mChoreographer.postFrameCallback(mChoreographerCallback);
    }

    public Bitmap capture()
    {
        return videoHelper.getFrameAtTime(seekPosition,videoWidth,videoHeight);
    }

    private void drawContent()
    {
        if (mSurfaceHolder != null)
        {
            Canvas canvas = null;

            try
            {
                // Hardware canvas locking exists from API 26 (Android O); older devices fall back
                // to a software canvas.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    canvas = mSurfaceHolder.lockHardwareCanvas();
                }else{
                    canvas = mSurfaceHolder.lockCanvas();
                }
                canvas.setDrawFilter(mPFD);
                // With no helper yet or after setGone, the surface is cleared to fully transparent
                // rather than left showing an earlier frame.
                if (!gone&&videoHelper!=null)
                {
                        videoHelper.draw(canvas,seekPosition);
                }else{
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (canvas != null && mSurfaceHolder != null)
                {
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
        // Follow-up draws: surfaceChanged sets the count to 2, so that draw is followed by two
        // more (2 to 1, then 1 to 0), three draws in all before the count stops re-invalidating.
        if (mReDrawCount > 0)
        {
            mReDrawCount--;
            invalidate();
        }
    }

    public long getDuration() {
        return duration;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void invalidate()
    {
        mNeedDraw = true;
    }

    /**
     * Quits the handler thread only once and stops the vsync loop through mViable; messages posted
     * to the quit looper are not handled.
     */
    public void release()
    {
        mThreadLock.lock();

        if (mViable)
        {
            mViable = false;
            mHandlerThread.quit();
        }

        mThreadLock.unlock();
    }

    public void seekTo(long timestamp)
    {
        try
        {
            Log.i(TAG, "timestamp = " + timestamp);
            Message message = mHandler.obtainMessage();
            message.what = HANDLER_MSG_TYPE_SEEK;// Message Type
            // Message.arg1 is an int, so the long timestamp is narrowed to fit it.
            message.arg1 = (int) timestamp; // timestamp
            // Clearing the queue first drops any pending draw, seek or hide, so only the latest
            // request is applied.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendMessage(message);
        }
        catch (Exception e)
        {

        }
    }

    public void setGone()
    {
        try
        {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessage(HANDLER_MSG_TYPE_GONE);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Caches the video's size and duration, then hides the surface so nothing is drawn until a
     * seekTo arrives; the helper must be non-null.
     */
    public void setVideoHelper(VideoHelper videoHelper) {
        this.videoHelper = videoHelper;
        this.videoWidth = videoHelper.getVideoWidth();
        this.videoHeight = videoHelper.getVideoHeight();
        this.duration = videoHelper.getVideoDuration();
        setGone();
    }

    private class ChoreographerCallback implements Choreographer.FrameCallback
    {
        @Override
        public void doFrame(long frameTimeNanos)
        {
            if (mNeedDraw)
            {
                try
                {
                    mHandler.removeMessages(HANDLER_MSG_TYPE_DRAW_INVALIDATE);
                    mHandler.sendEmptyMessage(HANDLER_MSG_TYPE_DRAW_INVALIDATE);
                }
                catch (Exception e)
                {
                    // If posting fails the flag stays set and the callback is not re-posted, so
                    // frame polling stops here.
                    return;
                }

                mNeedDraw = false;
            }

            if (mViable)
            {
                mChoreographer.postFrameCallback(this);
            }
        }
    }

    private class HandlerCallback implements Handler.Callback
    {
        @Override
        public boolean handleMessage(@NonNull Message msg)
        {
            mThreadLock.lock();

            try
            {
                switch (msg.what)
                {
                    case HANDLER_MSG_TYPE_DRAW_INVALIDATE:
                        drawContent();
                        break;
                    // Seek and hide only change state and set mNeedDraw; the actual draw follows
                    // on the next vsync as a separate message.
                    case HANDLER_MSG_TYPE_SEEK:
                        gone = false;
                        seekPosition = msg.arg1;
                        mNeedDraw = true;
                        break;
                    case HANDLER_MSG_TYPE_GONE:
                        gone = true;
                        mNeedDraw = true;
                        break;
                }
            }
            finally
            {
                mThreadLock.unlock();
            }

            return true;
        }
    }


    private class HolderCallback implements SurfaceHolder.Callback
    {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            OutlineUtils.logInfoPair("surfaceChanged width", width, " height = ", height, TAG);

            invalidate();
            // Set after invalidate so the draw for the new size is followed by two more; see
            // drawContent.
            mReDrawCount = 2;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            Log.i(TAG, "surfaceCreated");
            mSurfaceHolder = holder;
            invalidate();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            // Taking the handler lock waits for any draw in progress to finish first.
            mThreadLock.lock();
            try
            {
                mSurfaceHolder = null;
            }
            finally
            {
                mThreadLock.unlock();
            }
        }
    }
}
