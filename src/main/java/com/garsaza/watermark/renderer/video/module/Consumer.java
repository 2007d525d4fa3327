package com.garsaza.watermark.renderer.video.module;

import android.content.Context;
import android.graphics.Color;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

/**
 * Receives the frames a Producer decodes into the surfaces it hands out, and renders them with GL
 * on its own thread. The GL context is an off-screen pbuffer of the output size, so a subclass
 * can read the rendered pixels back. Subclasses handle the messages below in the callback they
 * give initHandler.
 */
public abstract class Consumer {
    private static final String TAG = "Consumer";

    // messages for the subclass callback
    protected static final int MSG_ENV_INIT = 4097;
    protected static final int MSG_ENV_DESTROY = 4098;
    protected static final int MSG_DRAW = 4100;
    protected static final int MSG_RECORD = 4101;
    protected static final int MSG_RECORD_ORIGINAL = 4102;

    public interface ConsumerListener {
        /**
         * The GL environment is ready, so getSurface can be handed to a producer.
         */
        void onEnvInitialized(Consumer consumer);

        /**
         * A frame has been rendered; its pixels are readable on the calling (GL) thread.
         */
        void onImageUpdate();

        /**
         * Same as onImageUpdate for a frame rendered without the colour filter.
         */
        void onOriginalImageUpdate();
    }

    protected final Context mContext;
    protected int mVideoWidth;
    protected int mVideoHeight;
    /**
     * Output size.
     */
    protected int mWidth;
    protected int mHeight;
    protected int mAngle;
    /**
     * Red, green, blue and threshold, each 0..255, or null for no filter.
     */
    protected volatile int[] mFilterV;

    private final HandlerThread mHandlerThread;
    private Handler mHandler;
    private ConsumerListener mListener;

    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;

    public Consumer(Context context) {
        mContext = context;
        mHandlerThread = new HandlerThread("Consumer thread");
        mHandlerThread.start();
    }

    protected void initHandler(Handler.Callback callback) {
        mHandler = new Handler(mHandlerThread.getLooper(), callback);
    }

    /**
     * Must run before init. The intrinsic size is the output size.
     */
    public void configure(int videoWidth, int videoHeight, int intrinsicWidth, int intrinsicHeight, int angle) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mWidth = intrinsicWidth;
        mHeight = intrinsicHeight;
        mAngle = angle;
    }

    public void setConsumerListener(ConsumerListener listener) {
        mListener = listener;
    }

    /**
     * Asynchronous; onEnvInitialized follows on the consumer thread.
     */
    public void init() {
        mHandler.sendEmptyMessage(MSG_ENV_INIT);
    }

    /**
     * Latches the newest producer frame and renders it.
     */
    public void drawFrame() {
        mHandler.sendEmptyMessage(MSG_DRAW);
    }

    /**
     * Renders the frame already latched again.
     */
    public void refresh() {
        mHandler.sendEmptyMessage(MSG_RECORD);
    }

    public void recordOriginalFrame() {
        mHandler.sendEmptyMessage(MSG_RECORD_ORIGINAL);
    }

    public void setFilterV(int filterArgb, int threshold) {
        mFilterV = new int[]{Color.red(filterArgb), Color.green(filterArgb), Color.blue(filterArgb), threshold};
    }

    /**
     * Tears the GL environment down on the consumer thread, which then ends.
     */
    public void release() {
        mHandler.sendEmptyMessage(MSG_ENV_DESTROY);
        mHandlerThread.quitSafely();
    }

    public abstract Surface[] getSurface();

    protected void envInitialized() {
        if (mListener != null) {
            mListener.onEnvInitialized(this);
        }
    }

    protected void imageUpdate() {
        if (mListener != null) {
            mListener.onImageUpdate();
        }
    }

    protected void originalImageUpdate() {
        if (mListener != null) {
            mListener.onOriginalImageUpdate();
        }
    }

    /**
     * Makes an off-screen context of width x height current on the calling thread.
     */
    public void initEGLImp(int width, int height) {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
            Log.e(TAG, "eglInitialize fail: " + EGL14.eglGetError());
            return;
        }
        int[] attrib = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        EGL14.eglChooseConfig(mEglDisplay, attrib, 0, configs, 0, configs.length, numConfigs, 0);
        int[] contextAttr = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttr, 0);
        int[] surfaceAttr = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        mEglSurface = EGL14.eglCreatePbufferSurface(mEglDisplay, configs[0], surfaceAttr, 0);
        if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            Log.e(TAG, "eglMakeCurrent fail: " + EGL14.eglGetError());
            return;
        }
        GLES20.glViewport(0, 0, width, height);
    }

    public void destroyEGLImp() {
        if (mEglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            EGL14.eglDestroyContext(mEglDisplay, mEglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEglDisplay);
        }
        mEglDisplay = EGL14.EGL_NO_DISPLAY;
        mEglContext = EGL14.EGL_NO_CONTEXT;
        mEglSurface = EGL14.EGL_NO_SURFACE;
    }

    /**
     * The output size changes; later frames are rendered at width x height.
     */
    public void resizeImp(int width, int height) {
        mWidth = width;
        mHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }
}
