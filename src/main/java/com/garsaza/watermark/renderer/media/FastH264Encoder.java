/*
 * Encodes frames drawn on a Canvas into H.264 through a MediaCodec that takes its input from a
 * Surface. start configures the codec, binds an EGL context to the codec's input surface, and
 * creates an external texture with its own SurfaceTexture and source Surface. Callers draw with
 * lockCanvas and unlockCanvasAndPost. The frame-available callback on the handler thread releases
 * a semaphore, and the waiting caller then draws the texture into the codec surface with a counted
 * timestamp. Another thread calls drainEncoder in a loop to hand encoded buffers and format
 * changes to the listener, writeFrameEnd ends the input, and stop releases everything.
 */
package com.garsaza.watermark.renderer.media;

import android.graphics.Canvas;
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
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class FastH264Encoder extends AbsMediaCoder {

    private static final String TAG = "H264Encoder";

    private String mMime = MediaFormat.MIMETYPE_VIDEO_AVC; //H.264 Advanced Video
    private int mWidth, mHeight;
    private int mFrameRate = 25;

    private MediaCodec mEncoder;
    /**
     * The wait for each dequeueOutputBuffer call is 10 000 µs, or 10 ms, so one drainEncoder call
     * blocks at most that long when no output is ready.
     */
    private final long mTimeoutUs = 10000L;

    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Looper thread that receives the SurfaceTexture frame callbacks; it is started in the
     * constructor and quit in stop.
     */
    private HandlerThread mHandlerThread = new HandlerThread("h264 thread");
    private Handler mHandler = null;

    /**
     * Codec-accepted size chosen in prepare. It is null before prepare and after release, and
     * while it is null updateFrame skips drawing.
     */
    private Size mSize;
    /**
     * Starts with no permits; each onFrameAvailable adds one, and each successful wait in
     * unlockCanvasAndPost takes one.
     */
    private Semaphore mSemaphore = new Semaphore(0);
    private long mPresentationTimeUs;//填充数据的时间戳，单位微秒

    public final float[] mTransformMatrix = new float[16];//输入纹理的变换矩阵

    private int mOESTexId;//输入surface关联纹理的id
    private SurfaceTexture mSurfaceTexture;//编码器输入surface关联的texture
    private Surface mSurface;//编码器输入Surface
    private Surface mSourceSurface;//源Surface

    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;

    private ProgramTextureOES mProgramTextureOES;

    /**
     * Set when signalEndOfInputStream throws, so drainEncoder returns true at once instead of
     * waiting for an end-of-stream flag that was never signalled.
     */
    private boolean signalEndOfInputStreamError;

    public FastH264Encoder(int width, int height, int frameRate, long baseTimeUs, IMediaCoderListener listener) {
        super(listener);
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;

        // Timestamps start at baseTimeUs and advance by 1 000 000 / frameRate µs per drawn frame,
        // which is 40 000 µs at 25 fps. frameRate must be nonzero, or the integer division throws
        // ArithmeticException.
        mPresentationTimeUs = baseTimeUs;

        //帧时间间隔（微秒）
        mTimeUsStep = 1000000 / frameRate;
        Log.v(TAG, "MXMH264Encoder w = "+width+"h = "+height);
        // Started here so the handler below already has a running looper when prepare registers
        // the frame listener on it.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), new HandlerCallback());
    }

    /**
     * Handles no messages. Returning false lets Handler fall back to its own handleMessage; the
     * handler serves only as the thread for frame callbacks.
     */
    public class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            return false;
        }
    }

    /**
     * Returns false without creating a codec when either dimension is not positive, and false when
     * prepare throws IOException. Runtime exceptions from prepare reach the caller.
     */
    @RequiresApi(api = 21)
    public boolean start() {
        Log.i(TAG, "start 000");
        if (mWidth > 0 && mHeight > 0) {
            try {
                Log.i(TAG, "start 111");
                prepare(mWidth, mHeight);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "prepare fail e:" + e.getMessage());
                return false;
            }
            Log.i(TAG, "start succ");
            return true;
        } else {
            Log.e(TAG, "start fail mWidth <= 0 || mHeight <= 0");
        }
        return false;
    }

    /**
     * The order is required: MediaCodec needs createInputSurface, called in initEgl, between
     * configure and start. initEgl makes the EGL context current on this thread, so updateFrame
     * must later run on the thread that called start.
     */
    @RequiresApi(api = 21)
    private void prepare(int width, int height) throws IOException {
        Log.v(TAG, "prepare w = "+width+"h = "+height);
        //创建编码器
        mEncoder = MediaCodec.createEncoderByType(mMime);
        if (mEncoder == null) {
            throw new IOException("createEncoderByType fail");
        }

        // The requested size is snapped to the codec's alignment and range. The format uses this
        // size, while the SurfaceTexture keeps the requested one.
        mSize = getBestSupportedResolution(mEncoder,mMime, width, height);
        Log.i(TAG, "getBestSupportedResolution video w = " + mSize.getWidth() + " h = " + mSize.getHeight());

        MediaFormat format = getFormat(mSize);
        Log.i(TAG, "prepare 000");
        // If the default AVC encoder rejects the format, it is released and the named software
        // encoder is configured instead. A second failure is not caught here.
        try {
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            mEncoder.release();
            mEncoder = MediaCodec.createByCodecName("OMX.google.h264.encoder");
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        }

        initEgl();

        initTexture();

        Log.i(TAG, "prepare 111");
        // On failure, stop frees the codec, EGL and texture and quits the handler thread before
        // the IOException is thrown.
        try {
            mEncoder.start();
            Log.i(TAG, "prepare successs");
        } catch (Exception e) {
            stop();
            Log.i(TAG, "prepare fail");
            throw new IOException("encoder start fail");
        }
        Log.i(TAG, "prepare successs");
    }

    /**
     * Each failure is logged and returns early, which leaves the later handles at their EGL_NO_*
     * values. prepare does not check the result.
     */
    private void initEgl() {
        mSurface = mEncoder.createInputSurface();

        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEglDisplay == EGL14.EGL_NO_DISPLAY) {
            Log.e(TAG, "eglDisplay == EGL14.EGL_NO_DISPLAY:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return;
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
            Log.e(TAG, "eglInitialize(): " + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return;
        }
        // RGBA 8888 with GLES 2 rendering. EGL_RECORDABLE_ANDROID asks for a config whose buffers
        // a video encoder can consume.
        int[] attrib_list = {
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
        EGL14.eglChooseConfig(mEglDisplay, attrib_list, 0, configs, 0, configs.length,
                numConfigs, 0);

        if (EGL14.eglGetError() != EGL14.EGL_SUCCESS) {
            Log.e(TAG, "eglChooseConfig(): " + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return;
        }

        int[] attrib2_list = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                attrib2_list, 0);
        if (EGL14.eglGetError() != EGL14.EGL_SUCCESS) {
            Log.e(TAG, "eglCreateContext(): " + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return;
        }
        int[] surfaceAttribs = {
                EGL14.EGL_NONE
        };
        // Window surface over the codec input Surface; each eglSwapBuffers on it submits one frame
        // to the encoder.
        mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], mSurface,
                surfaceAttribs, 0);
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            Log.e(TAG, "eglCreateWindowSurface(): " + GLUtils.getEGLErrorString(error));
            return;
        }
        // Binds the context to the calling thread, which the GL calls in initTexture and
        // updateFrame depend on.
        if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            Log.e(TAG, "eglMakeCurrent(): " + GLUtils.getEGLErrorString(EGL14.eglGetError()));
        }
    }

    /**
     * The frame callback is posted to mHandler, so it runs on the handler thread while the drawing
     * thread waits on the semaphore.
     */
    private void initTexture() {
        mProgramTextureOES = new ProgramTextureOES();
        mOESTexId = createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        mSurfaceTexture = new SurfaceTexture(mOESTexId);
        // The Canvas from lockCanvas therefore has the requested size, which can differ from the
        // codec's mSize.
        mSurfaceTexture.setDefaultBufferSize(mWidth, mHeight);//设置编码区域的尺寸
        mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                mSemaphore.release();
            }
        }, mHandler);
        mSourceSurface = new Surface(mSurfaceTexture);
        mSurfaceTexture.updateTexImage();
    }

    //创建指定类型的纹理
    private int createTextureObject(int texType) {
        // Linear filtering and edge clamping are the settings external OES textures accept. The
        // texture is unbound before its id is returned.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int texId = textures[0];//创建一个纹理，并与之关联
        GLES20.glBindTexture(texType, texId);

        GLES20.glTexParameterf(texType, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(texType, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(texType, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(texType, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(texType, 0);
        return texId;
    }

    /**
     * 渲染当前数据到编码器输入surface
     */
    public final void updateFrame() {
        // Latches the newest Canvas frame into the OES texture, then reads the matrix that the
        // draw needs for that frame.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mTransformMatrix);

        if (mSize != null) {
            mProgramTextureOES.drawFrame(mOESTexId, mTransformMatrix);
        }

        // The timestamp comes from the frame counter, not the clock. With base 0 at 25 fps, frames
        // get 0, 40 000 and 80 000 µs, times 1000 for nanoseconds. It must be set before
        // eglSwapBuffers sends the frame.
        EGLExt.eglPresentationTimeANDROID(mEglDisplay, mEglSurface, mPresentationTimeUs * 1000);//帧时间戳（纳秒）
        mPresentationTimeUs += mTimeUsStep;
        EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
    }

    private long mTimeUsStep;//帧时间间隔（微秒）

    /**
     * API 26 and above get a hardware-accelerated canvas; older versions get a software canvas
     * over the whole surface. Each canvas must be returned through unlockCanvasAndPost.
     */
    public Canvas lockCanvas() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return mSourceSurface.lockHardwareCanvas();
        }
        return mSourceSurface.lockCanvas(null);
    }

    public void unlockCanvasAndPost(Canvas canvas) {
        SystemClock.uptimeMillis();

        mSourceSurface.unlockCanvasAndPost(canvas);

        // On a 100 ms timeout the frame is not sent to the codec and the timestamp does not
        // advance. An interrupt is printed and swallowed, and it also skips the frame.
        try {
            /**
             * 等待编码器输入surface接收到canvas提交的数据时，onFrameAvailable会收到回调，并且释放信号量
             */
            if (mSemaphore.tryAcquire(100, TimeUnit.MILLISECONDS)) {
                updateFrame();
            }
        } catch (InterruptedException ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Identity matrix with Y scaled by -1, which flips the image vertically.
     */
    private float[] getMvp() {
        float[] projection = new float[16];
        Matrix.setIdentityM(projection, 0);
        Matrix.scaleM(projection, 0, 1, -1, 1);
        return projection;
    }

    private MediaFormat getFormat(Size size) {
        MediaFormat format = MediaFormat.createVideoFormat(mMime, size.getWidth(), size.getHeight());
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // width × height × 3, doubled only at exactly 60 fps. For 1280×720 that gives 2 764 800
        // bps, or 5 529 600 at 60 fps.
        int bitrate = size.getWidth() * size.getHeight() * 3 * (mFrameRate == 60 ? 2 : 1);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        return format;
    }

    /**
     * Handles at most one output buffer per call. Returns true when the drain loop should end: on
     * end of stream, after a failed end-of-input signal, or on a dequeue exception that is not a
     * transient CodecException. It returns false otherwise, including when the codec is null or no
     * output came within 10 ms.
     */
    @RequiresApi(api = 21)
    public final boolean drainEncoder() {
        if (mEncoder == null) {
            Log.e(TAG, "drainEncoder error >> mEncoder is null");
            return false;
        }

        if (signalEndOfInputStreamError) {
            return true;
        }

        //从输出队列获取缓存对应的索引
        int index;
        try {
            index = mEncoder.dequeueOutputBuffer(mBufferInfo, mTimeoutUs);
        } catch (Exception e) {
            Log.i(TAG, "dequeueOutputBuffer error " + e.getMessage());
            // Transient codec errors return false so that the loop retries; any other exception
            // ends the loop.
            return !(e instanceof MediaCodec.CodecException && ((MediaCodec.CodecException) e).isTransient());
        }

        IMediaCoderListener listener = this.listener;
        //输出缓冲区的索引
        if (index >= 0) {
            //从输出队列获取到索引对应的输出buffer
            ByteBuffer buffer = mEncoder.getOutputBuffer(index);
            if (buffer != null) {
                // Codec config data is only logged and not forwarded; the listener gets the format
                // through onFormatOutput instead.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    Log.i(TAG, "BUFFER_FLAG_CODEC_CONFIG");
                } else if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                    // Only non-negative timestamps are forwarded, and the buffer is released below
                    // in either case.
                    if (mBufferInfo.presentationTimeUs >= 0) {
                        try {
                            listener.onOutputBuffer(buffer, mBufferInfo);
                        } catch (InterruptedException e) {
                            // An interrupted listener call still returns the buffer to the codec,
                            // then returns false so the loop keeps draining.
                            e.printStackTrace();
                            //处理完成将buffer返还给Codec
                            mEncoder.releaseOutputBuffer(index, false);
                            return false;
                        }
                    }
                }
                //处理完成将buffer返还给Codec
                mEncoder.releaseOutputBuffer(index, false);

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.i(TAG, "BUFFER_FLAG_END_OF_STREAM");
                    return true;
                }
            }
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return true;
            }
        } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // Forwarded to the listener. Other negative indices, such as try-again-later, fall
            // through and return false.
            listener.onFormatOutput(mEncoder.getOutputFormat());
        }
        return false;
    }

    /**
     * With Surface input, end of input is signalled to the codec instead of queued, and the codec
     * later emits a buffer flagged end-of-stream that makes drainEncoder return true.
     */
    public final void writeFrameEnd() {
        if (mEncoder == null) {
            Log.e(TAG, "drainEncoder error mEncoder is null");
            return;
        }
        try {
            mEncoder.signalEndOfInputStream();
        } catch (Exception e) {
            signalEndOfInputStreamError = true;
        }
    }

    @RequiresApi(api = 21)
    public final void stop() {
        releaseEncoder();
        mHandlerThread.quit();
    }

    /**
     * Codec stop and release exceptions are swallowed, so the GL and EGL resources are still
     * freed. The timestamp resets to 0, not to baseTimeUs.
     */
    private void releaseEncoder() {
        if (mEncoder != null) {
            try {
                mEncoder.stop();
                mEncoder.release();
            } catch (Exception e) {
            }
            mEncoder = null;
        }

        if (mProgramTextureOES != null) {
            mProgramTextureOES.release();
            mProgramTextureOES = null;
        }

        if (mSourceSurface != null) {
            mSourceSurface.release();
        }

        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }

        if (mOESTexId > 0) {
            GLES20.glDeleteTextures(1, new int[]{mOESTexId}, 0);
        }

        releaseEgl();

        mSize = null;
        mPresentationTimeUs = 0L;
    }

    /**
     * The EGL surface is destroyed before the codec Surface it wraps is released. All handles
     * return to EGL_NO_*, so a repeat call skips the EGL teardown.
     */
    private void releaseEgl() {
        if (mEglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            EGL14.eglDestroyContext(mEglDisplay, mEglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEglDisplay);
        }
        if (mSurface != null){
            mSurface.release();
            mSurface = null;
        }


        mEglDisplay = EGL14.EGL_NO_DISPLAY;
        mEglContext = EGL14.EGL_NO_CONTEXT;
        mEglSurface = EGL14.EGL_NO_SURFACE;

    }

    /**
     * Each dimension is rounded down to the codec alignment: width 1080 with alignment 16 gives 67
     * × 16 = 1072. Below the range it becomes the lower bound plus that bound's remainder. Above
     * the range the upper bound is rounded down, so 1921 with alignment 16 gives 1920. If the pair
     * still fails isSizeSupported, both values fall back to the lower-bound values.
     */
    public final Size getBestSupportedResolution(@NotNull MediaCodec encoder, @NotNull String mimeType, int width, int height) {
            MediaCodecInfo codecInfo = encoder.getCodecInfo();
            MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(mimeType);
            MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();

            Range<Integer> widthRange = videoCapabilities.getSupportedWidths();
            Log.i(TAG, "widthRange low:"+widthRange.getLower() +" upper:" + widthRange.getUpper());
            Range<Integer> heightRange = videoCapabilities.getSupportedHeights();
            Log.i(TAG, "heightRange low:"+heightRange.getLower() +" upper:" + heightRange.getUpper());

            int widthAlignment = videoCapabilities.getWidthAlignment();
            int heightAlignment = videoCapabilities.getHeightAlignment();
            Log.i(TAG, "widthAlignment = " + widthAlignment);
            Log.i(TAG, "heightAlignment = " + heightAlignment);

            int supportedWidth = ((width / widthAlignment) * widthAlignment);
            if (supportedWidth < widthRange.getLower()) {
                supportedWidth = widthRange.getLower() + (widthRange.getLower() % widthAlignment);
            }
            if (supportedWidth > widthRange.getUpper()) {
                supportedWidth = widthRange.getUpper() - (widthRange.getUpper() % widthAlignment);
            }
            int supportedHeight = ((height / heightAlignment) * heightAlignment);
            if (supportedHeight < heightRange.getLower()) {
                supportedHeight = heightRange.getLower() + (heightRange.getLower() % heightAlignment);
            }
            if (supportedHeight > heightRange.getUpper()) {
                supportedHeight = heightRange.getUpper() - (heightRange.getUpper() % heightAlignment);
            }
            boolean supported = videoCapabilities.isSizeSupported(supportedWidth, supportedHeight);
            if (!supported) {
                supportedWidth = widthRange.getLower() + (widthRange.getLower() % widthAlignment);
                supportedHeight = heightRange.getLower() + (heightRange.getLower() % heightAlignment);
            }

            return new Size(supportedWidth, supportedHeight);
    }

}
