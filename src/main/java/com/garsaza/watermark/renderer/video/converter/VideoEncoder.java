/*
 * Encodes frames drawn onto a Surface to H.264 (AVC) through an OpenGL ES 2 pass and hands the
 * encoded buffers to a listener. Two HandlerThreads share the codec state. mHandler runs setup,
 * drawing and teardown with the EGL context current, and mEncoderHandler repeatedly drains encoder
 * output. start() posts setup, which builds the codec, an EGL window surface over the codec's
 * input surface, and a SurfaceTexture-backed Surface that getInputSurface() exposes to a producer.
 * Each frame arriving there is drawn, time-stamped and swapped into the codec, then
 * onSurfaceEmpty() requests the next frame. pollEnd() runs the final drain and stop() tears
 * everything down.
 */
package com.garsaza.watermark.renderer.video.converter;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.garsaza.watermark.renderer.media.IProviderListener;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoEncoder {
    private static final String TAG = "VideoEncoder";

    // messages for mHandler
    private static final int ON_INIT_EVENT = 4097;
    private static final int ON_RELEASE_EVENT = 4098;
    private static final int ON_DRAW_EVENT = 4100;
    // messages for mEncoderHandler
    private static final int ON_CODEC_POLL_EVENT = 8194;
    private static final int ON_CODEC_POLL_END_EVENT_FINAL = 8196;

    private String mMime = MediaFormat.MIMETYPE_VIDEO_AVC;
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    private int mWidth;
    private int mHeight;
    /**
     * Replaced by the constructor argument; it sets both the timestamp step and the codec's
     * KEY_FRAME_RATE.
     */
    private int mFrameRate = 25;

    private Size mSize;
    /**
     * Timeout for dequeueOutputBuffer, in microseconds (10 ms).
     */
    private final long mTimeoutUs = 10000;
    /**
     * Timestamp given to the next swapped frame; it starts at 0 and grows by mTimeUsStep per
     * frame.
     */
    private long mPresentationTimeUs;
    private long mTimeUsStep;

    @NonNull
    private final VideoEncoderListener mListener;

    public interface VideoEncoderListener extends IProviderListener {
        void onEnvInitialized();

        void onEnvUnInitialized();

        void onSurfaceEmpty();
    }

    public VideoEncoder(int w, int h, int frameRate, VideoEncoderListener listener) {
        this.mWidth = w;
        this.mHeight = h;
        this.mFrameRate = frameRate;
        // Frame spacing in microseconds with integer division, e.g. 25 fps gives 40000 and 30 fps
        // gives 33333.
        mTimeUsStep = 1000 * 1000 / mFrameRate;
        this.mListener = listener;
        Log.i(TAG, "VideoEncoder w = " + w + "h = " + h);

        // Setup, drawing and release run on this thread so that every EGL/GL call happens where
        // the context was made current.
        mHandlerThread = new HandlerThread("VideoEncoder thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), mHandlerCallback);

        // A separate thread drains encoder output, so waiting on dequeueOutputBuffer never delays
        // drawing.
        mEncoderHandlerThread = new HandlerThread("VideoEncoder thread");
        mEncoderHandlerThread.start();
        mEncoderHandler = new Handler(mEncoderHandlerThread.getLooper(), mEncoderHandlerCallback);

        outCount11 = 0;
    }

    private int outCount11;

    /**
     * Runs on mHandlerThread. Init reports onFail or onEnvInitialized, draw renders one frame, and
     * release tears down and reports onEnvUnInitialized.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case ON_INIT_EVENT: {
                    try {
                        initDecoder(mWidth, mHeight);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mListener.onFail();
                        return false;
                    }
                    mListener.onEnvInitialized();
                    break;
                }
                case ON_DRAW_EVENT: {
                    System.currentTimeMillis();
                    drawFrameImp();
                    break;
                }

                case ON_RELEASE_EVENT: {
                    releaseEncoder();
                    mListener.onEnvUnInitialized();
                    break;
                }
            }
            return false;
        }
    };

    @NonNull
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    /**
     * In polling mode it attempts a single dequeue and returns. In final mode it first signals end
     * of input, then loops until the end-of-stream buffer arrives. Codec-config, end-of-stream and
     * negative-timestamp buffers are released without reaching the listener. An exception is
     * reported through onFail only in final mode.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private final void drainEncoder(boolean endOfStream) {
        long st = SystemClock.uptimeMillis();
        if (endOfStream) {
            if (mEncoder == null) {
                Log.e(TAG, "drainEncoder error mEncoder is null");
                return;
            }
            // Works only because the codec takes its input from a Surface; end of input cannot be
            // queued as a buffer here.
            mEncoder.signalEndOfInputStream();
        }

        if (mEncoder == null) {
            Log.e(TAG, "drainEncoder error >> mEncoder is null");
            return;
        }

        try {
            while (true) {
                int outIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, mTimeoutUs);
                if (outIndex >= 0) {
                    ByteBuffer buffer = mEncoder.getOutputBuffer(outIndex);
                    if (buffer != null) {
                        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            Log.i(TAG, "BUFFER_FLAG_CODEC_CONFIG");
                        } else if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                            if (mBufferInfo.presentationTimeUs >= 0) {
                                try {
                                    outCount11++;
                                    mListener.onOutputBuffer(buffer, mBufferInfo);
                                    long t = SystemClock.uptimeMillis() - st;
                                    Log.i(TAG, "use time x = " + t
                                            + "mBufferInfo.presentationTimeUs = " + mBufferInfo.presentationTimeUs + " mBufferInfo.size = " + mBufferInfo.size);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    mEncoder.releaseOutputBuffer(outIndex, false);
                                    return;
                                }
                            }
                        }
                        mEncoder.releaseOutputBuffer(outIndex, false);
                        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // end-of-stream flag.
                            Log.i(TAG, "BUFFER_FLAG_END_OF_STREAM 00");
                            Log.i(TAG, "BUFFER_FLAG_END_OF_STREAM 11" + " outCount11 = " + outCount11);
                            mListener.onFinish();
                            break;
                        }
                    }
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // end-of-stream flag.
                        Log.i(TAG, "BUFFER_FLAG_END_OF_STREAM 11" + " outCount11 = " + outCount11);
                        mListener.onFinish();
                        break;
                    }
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = mEncoder.getOutputFormat();
                    mListener.onOutputFormat(newFormat);
                }

                // Polling mode leaves after one dequeue so poll() can re-post itself and keep the
                // thread's queue responsive to pollEnd().
                if (!endOfStream) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (endOfStream) {
                mListener.onFail();
            }
        }
    }


    /**
     * Requests Surface input. The bit rate is width × height × 3, doubled only at exactly 60 fps,
     * e.g. 1280×720 gives 2,764,800 bps, or 5,529,600 at 60 fps. KEY_I_FRAME_INTERVAL is one
     * second.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private final MediaFormat getFormat(Size size) {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mMime, size.getWidth(), size.getHeight());
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, size.getWidth() * size.getHeight() * 3 * (mFrameRate == 60 ? 2 : 1));
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        return mediaFormat;
    }

    /**
     * Self-rescheduling loop: each pass drains at most one buffer and then queues another pass
     * right away.
     */
    private final void poll() {
        drainEncoder(false);
        mEncoderHandler.sendEmptyMessage(ON_CODEC_POLL_EVENT);
    }

    /**
     * Quits and joins the drain thread first, so no drain touches the codec while it is stopped.
     * The Surfaces and texture go before the GL engine, and EGL is destroyed last, so the context
     * stays current while GL objects are freed.
     */
    private final void releaseEncoder() {
        mEncoderHandlerThread.quitSafely();
        try {
            mEncoderHandlerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mEncoder != null) {
            try {
                mEncoder.stop();
                mEncoder.release();
            } catch (Exception e) {
            }
            mEncoder = null;
        }
        if (mDecSurface != null) {
            mDecSurface.release();
            mDecSurface = null;
        }
        if (mBufferSurfaceTexture != null) {
            mBufferSurfaceTexture.release();
            mBufferSurfaceTexture = null;
        }
        releaseGL();
        if (mGLEngine != null) {
            mGLEngine.release();
            mGLEngine = null;
        }
        releaseEgl();

        mSize = null;
        mPresentationTimeUs = 0;
    }

    /**
     * After the handles are reset to their EGL_NO_ values, a repeat call skips the EGL calls.
     */
    private final void releaseEgl() {
        if (mEglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            EGL14.eglDestroyContext(mEglDisplay, mEglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEglDisplay);
        }
        if (mEncSurface != null) {
            mEncSurface.release();
            mEncSurface = null;
        }
        mEglDisplay = EGL14.EGL_NO_DISPLAY;
        mEglContext = EGL14.EGL_NO_CONTEXT;
        mEglSurface = EGL14.EGL_NO_SURFACE;
    }

    /**
     * Creates and configures the encoder, not a decoder. The codec must be configured before
     * createInputSurface() in initEGL, and it starts only after EGL and GL are ready. The first
     * poll message then begins draining output. Any failure tears down state and surfaces as
     * IOException.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private final void initDecoder(int w, int h) throws IOException {
        Log.i(TAG, "prepare w = " + w + "h = " + h);

        mEncoder = MediaCodec.createEncoderByType(mMime);
        if (null == mEncoder) {
            throw new IOException("createEncoderByType fail");
        }

        this.mSize = new Size(w, h);
        Log.i(TAG, "video w = " + mSize.getWidth() + " h = " + mSize.getHeight());
        MediaFormat format = getFormat(mSize);
        Log.i(TAG, "prepare 000");
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        try {
            initEGL();
        } catch (IllegalStateException e) {
            // Tears down threads, codec and EGL before rethrowing.
            releaseEncoder();
            throw new IOException("egl init fail");
        }
        initGL();
        Log.i(TAG, "prepare 111");
        try {
            mEncoder.start();
            mEncoderHandler.sendEmptyMessage(ON_CODEC_POLL_EVENT);
        } catch (Exception e) {
            releaseEncoder();
            throw new IOException("encoder start fail");
        }
        Log.i(TAG, "prepare successs");
    }

    //---------------------------------------------------------------------

    private MediaCodec mEncoder;
    private Surface mDecSurface;
    private Surface mEncSurface;

    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;

    private VideoGLEngine mGLEngine;

    private SurfaceTexture mBufferSurfaceTexture;

    /**
     * Wraps the encoder's input surface in an EGL window surface. Any failed step logs and
     * throws IllegalStateException.
     */
    private final void initEGL() {
        // Encoder input surface; frames swapped on the EGL window surface built over it become
        // encoder input.
        mEncSurface = mEncoder.createInputSurface();
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEglDisplay == EGL14.EGL_NO_DISPLAY) {
            Log.e(TAG, "eglDisplay == EGL14.EGL_NO_DISPLAY:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            throw new IllegalStateException("eglGetDisplay fail");
        }

        int[] version = new int[2];
        if (!EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
            Log.e(TAG, "eglInitialize(): " + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            throw new IllegalStateException("eglInitialize fail");
        }

        // EGL_RECORDABLE_ANDROID asks for a config whose surfaces a video encoder can consume;
        // RGBA8888 with ES 2 rendering.
        int[] attrib = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one config is requested, and failure is detected through eglGetError rather than
        // numConfigs.
        EGL14.eglChooseConfig(mEglDisplay, attrib, 0, configs, 0, configs.length, numConfigs, 0);
        if (EGL14.eglGetError() != EGL14.EGL_SUCCESS) {
            Log.e(TAG, "eglChooseConfig(): " + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            throw new IllegalStateException("eglChooseConfig fail");
        }

        int[] attr = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, attr, 0);
        if (EGL14.eglGetError() != EGL14.EGL_SUCCESS) {
            Log.e(TAG, "eglCreateContext(): " + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            throw new IllegalStateException("eglCreateContext fail");
        }
        int[] surfaceAttr = {
                EGL14.EGL_NONE
        };
        mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], mEncSurface, surfaceAttr, 0);
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            Log.e(TAG, "eglCreateWindowSurface(): " + GLUtils.getEGLErrorString(error));
            throw new IllegalStateException("eglCreateWindowSurface fail");
        }

        if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            Log.e(TAG, "eglMakeCurrent(): " + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            throw new IllegalStateException("eglMakeCurrent fail");
        }
    }

    /**
     * The producer renders into mDecSurface, which feeds the SurfaceTexture bound to the external
     * OES texture that VideoGLEngine draws from.
     */
    private final void initGL() {
        oesTextureId = com.garsaza.watermark.renderer.video.utils.GLUtils.createOESTextureObject();
        mBufferSurfaceTexture = new SurfaceTexture(oesTextureId);
        mBufferSurfaceTexture.setOnFrameAvailableListener(mFrameAvailableListener);
        mDecSurface = new Surface(mBufferSurfaceTexture);
        mGLEngine = new VideoGLEngine(oesTextureId);
    }

    private final void releaseGL() {
        com.garsaza.watermark.renderer.video.utils.GLUtils.destroyOESTextureObject(oesTextureId);
    }

    private int mFBOId = -1;

    // oes纹理id
    public int oesTextureId = -1;
    // 视频方向
    public final float[] transformMatrix = new float[16];

    /**
     * Only posts a message, so updateTexImage and drawing run on mHandlerThread, where the EGL
     * context is current.
     */
    private SurfaceTexture.OnFrameAvailableListener mFrameAvailableListener = surfaceTexture -> {
        drawFrame();
    };

    public void drawFrame() {
        mHandler.sendEmptyMessage(ON_DRAW_EVENT);
    }

    /**
     * eglPresentationTimeANDROID takes nanoseconds, so the µs timestamp is scaled by 1000; the
     * stamp must be set before eglSwapBuffers submits the frame.
     */
    private void swap() {
        EGLExt.eglPresentationTimeANDROID(mEglDisplay, mEglSurface, mPresentationTimeUs * 1000);
        mPresentationTimeUs += mTimeUsStep;
        EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
    }

    public Surface getInputSurface() {
        return mDecSurface;
    }

    /**
     * Latches the newest producer frame into the OES texture and draws it with its transform.
     * After the swap, onSurfaceEmpty() signals that the next frame may be produced.
     */
    public final void drawFrameImp() {
        if (mDecSurface != null) {
            mBufferSurfaceTexture.updateTexImage();
            mBufferSurfaceTexture.getTransformMatrix(transformMatrix);
        }
        Log.i(TAG, "drawFrameImp 000");
        mGLEngine.drawTexture(transformMatrix);
        swap();
        mListener.onSurfaceEmpty();
        Log.i(TAG, "drawFrameImp 333");
    }

    /**
     * Only queues setup; success or failure arrives later through onEnvInitialized() or onFail().
     */
    public boolean start() {
        mHandler.sendEmptyMessage(ON_INIT_EVENT);
        return true;
    }

    /**
     * quitSafely still delivers the release message already queued, then ends the thread; this
     * object cannot be restarted.
     */
    public boolean stop() {
        mHandler.sendEmptyMessage(ON_RELEASE_EVENT);
        mHandlerThread.quitSafely();
        return true;
    }

    private HandlerThread mEncoderHandlerThread;
    private Handler mEncoderHandler;
    /**
     * Runs on mEncoderHandlerThread: the poll event drains one buffer and reschedules, and the
     * final event drains to end of stream.
     */
    private Handler.Callback mEncoderHandlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case ON_CODEC_POLL_EVENT: {
                    poll();
                    break;
                }
                case ON_CODEC_POLL_END_EVENT_FINAL: {
                    Log.i(TAG, "mEncoderHandler.removeCallbacksAndMessages(null); 000");
                    // Drops any poll queued after pollEnd() so that no regular drain runs after
                    // the end-of-stream drain.
                    mEncoderHandler.removeCallbacksAndMessages(null);
                    Log.i(TAG, "mEncoderHandler.removeCallbacksAndMessages(null); 111");
                    drainEncoder(true);
                    break;
                }
            }
            return false;
        }
    };

    /**
     * Call once the last frame has been drawn. The final drain then signals end of input and
     * blocks this thread until onFinish() or onFail().
     */
    public final void pollEnd() {
        Log.i(TAG, "xxx pollEnd 000");
        // drop pending poll messages before the final drain
        mEncoderHandler.removeCallbacksAndMessages(null);
        mEncoderHandler.sendEmptyMessage(ON_CODEC_POLL_END_EVENT_FINAL);
        Log.i(TAG, "xxx pollEnd 111");
    }
}
