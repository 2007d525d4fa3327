/*
 * Runs a Canvas-driven H.264 encoding session and passes encoded output to the provider listener.
 * start creates and starts a FastH264Encoder, then launches a worker running
 * FastH264DrainRunnable, so the buffer and format callbacks arrive on that worker thread. Callers
 * draw with lockCanvas and unlockCanvasAndPost on the thread that called start. stop signals end
 * of input, waits for the worker to finish, then releases the encoder.
 */
package com.garsaza.watermark.renderer.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.nio.ByteBuffer;

public class FastH264Provider extends AbsVideoProvider {

    private static final String TAG = "H264Provider";

    private int mWidth, mHeight;
    private int mFrameRate;
    private FastH264Encoder mFastH264Encoder;
    private long mBaseTimeUs;

    public FastH264Provider(int width, int height, int frameRate, IProviderListener listener) {
        this(width, height, frameRate, 0, listener);
    }

    public FastH264Provider(int width, int height, int frameRate, long baseTimeUs, IProviderListener listener) {
        super(listener);
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mBaseTimeUs = baseTimeUs;
    }

    /**
     * Static accessor that lets FastH264DrainRunnable reach the encoder field. It returns null
     * before startEncoding and after stop.
     */
    public static FastH264Encoder getEncoder(FastH264Provider provider) {
        return provider.mFastH264Encoder;
    }

    /**
     * On IOException, stop releases whatever startEncoding created, and false is returned.
     */
    @Override
    @RequiresApi(api = 21)
    public boolean start() {
        try {
            startEncoding();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            stop();
        }
        return false;
    }

    public Canvas  lockCanvas() {
        return mFastH264Encoder.lockCanvas();
    }

    public void unlockCanvasAndPost(Canvas canvas) {
        mFastH264Encoder.unlockCanvasAndPost(canvas);
    }

    /**
     * Always reports not finished.
     */
    @Override
    public boolean isFinish() {
        return false;
    }

    private Thread mWorkThread;

    /**
     * The drain thread is started only after the encoder's start succeeded, so its first
     * drainEncoder call finds a running codec.
     */
    public final void startEncoding() throws IOException {
        mFastH264Encoder = new FastH264Encoder(mWidth, mHeight, mFrameRate, mBaseTimeUs, new VideoEncMediaCoderListener());
        if (!mFastH264Encoder.start()) {
            throw new IOException("encoder start fail");
        }
        Log.i(TAG, "prepare 000");

        //单独线程取编码好的数据
        mWorkThread = new Thread(new FastH264DrainRunnable(this));
        mWorkThread.start();
        Log.i(TAG, "prepare 111");
    }

    /**
     * Adapts encoder callbacks to the provider listener; onFail drops the type and message.
     */
    public class VideoEncMediaCoderListener extends IMediaCoderListener.SampleMediaCoderListener {
        @Override
        public void onFormatOutput(MediaFormat mediaFormat) {
            listener.onOutputFormat(mediaFormat);
        }

        @Override
        public void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) throws InterruptedException {
            listener.onOutputBuffer(buffer, bufferInfo);
        }

        @Override
        public void onFail(int type, String msg) {
            listener.onFail();
        }
    }

    @Override
    @RequiresApi(api = 21)
    public void stop() {
        // flush must come before join, because the worker loop ends only when drainEncoder sees
        // end of stream or the failed-signal flag. If this thread is interrupted during join, it
        // keeps joining until the worker ends and then restores its interrupt status.
        if (mWorkThread != null) {
            flush();
            try {
                Log.i(TAG, "thread stop begin");
                mWorkThread.interrupt();
                mWorkThread.join();
                mWorkThread = null;
                Log.i(TAG, "thread stop succ");

            } catch (InterruptedException e) {
                e.printStackTrace();
                boolean joined = false;
                while (!joined) {
                    try {
                        mWorkThread.join();
                        joined = true;
                    } catch (InterruptedException ignored) {
                    }
                }
                mWorkThread = null;
                Thread.currentThread().interrupt();
            }
        }
        // The encoder is released only after the worker has ended, so drainEncoder is not using
        // the codec while it is torn down.
        if (mFastH264Encoder != null) {
            mFastH264Encoder.stop();
            mFastH264Encoder = null;
        }
        Log.i(TAG, "stop succ");
    }
    
    private void flush() {
        mFastH264Encoder.writeFrameEnd();
    }

    /**
     * Bitmap封装
     */
    public class BufferBitmap {
        public Bitmap mBitmap;
        public Canvas mCanvas;
        public Rect mRect;

        /**
         * ARGB_8888 bitmap whose canvas adds anti-aliasing and bitmap filtering to every paint,
         * plus a rect covering the whole bitmap.
         */
        public BufferBitmap(int width, int height) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Rect rect = new Rect(0, 0, width, height);

            mBitmap = bitmap;
            mCanvas = canvas;
            mRect = rect;
        }
    }
}
