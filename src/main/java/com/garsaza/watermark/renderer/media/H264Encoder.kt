/*
 * Turns a series of Bitmaps into an H.264 stream by drawing each one with OpenGL ES into a
 * MediaCodec encoder's input Surface, then handing the encoded buffers to the listener. start
 * configures the codec and binds an EGL context to the calling thread. writeFrame, which draws
 * through a lazily created TextureRenderer and stamps each frame with an advancing timestamp, must
 * therefore run on that same thread. drainEncoder pulls output and reports end of stream once
 * writeFrameEnd has signalled it. stop releases the codec, EGL objects and renderer, and resets
 * the timestamp.
 */
package com.garsaza.watermark.renderer.media

import android.content.ContentResolver
import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.net.Uri
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLUtils
import android.opengl.Matrix
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import android.view.Surface

import androidx.annotation.RequiresApi

import java.io.IOException

import kotlin.math.abs

open class H264Encoder : AbsMediaCoder {

    private var mMime = "video/avc"
    private var mEncoder: MediaCodec? = null
    private var mSurface: Surface? = null

    private var mWidth = 0
    private var mHeight = 0
    /**
     * Timestamp in microseconds for the next frame written; writeFrame advances it by mTimeUsStep
     * after each frame.
     */
    private var mPresentationTimeUs = 0L
    private var mTimeUsStep = 0L

    private var mFrameRate = 25
    /** 超时时间，单位微秒 */
    private val mTimeoutUs = 10000L

    /**
     * Reused by every drainEncoder call; dequeueOutputBuffer fills its flags and
     * presentationTimeUs for the buffer it returns.
     */
    private val mBufferInfo = MediaCodec.BufferInfo()

    /**
     * These start at the EGL "no object" sentinels, and releaseEgl checks the display against its
     * sentinel to decide whether EGL teardown is needed.
     */
    private var mEglDisplay: EGLDisplay? = EGL14.EGL_NO_DISPLAY
    private var mEglContext: EGLContext? = EGL14.EGL_NO_CONTEXT
    private var mEglSurface: EGLSurface? = EGL14.EGL_NO_SURFACE

    private var mRenderer: TextureRenderer? = null

    /**
     * Set by prepare; while it is null, writeFrame draws nothing.
     */
    private var mSize: Size? = null

    constructor(
        width: Int,
        height: Int,
        frameRate: Int,
        presentationTimeUs: Long,
        listener: IMediaCoderListener
    ) : super(listener) {
        mWidth = width
        mHeight = height
        mFrameRate = frameRate
        mPresentationTimeUs = presentationTimeUs

        // Integer division truncates: 25 fps gives 40000 µs per frame and 30 fps gives 33333, so
        // thirty frames span 999990 µs. A frame rate of 0 throws ArithmeticException here.
        mTimeUsStep = (1000 * 1000 / mFrameRate).toLong()

        Log.i(TAG, "MXMH264Encoder w = $width" + "h = $height")
    }

    companion object {

        private const val TAG = "H264Encoder"

        /**
         * 返回编码器支持的分辨率。
         * preferredResolution 不被支持时，从候选分辨率中按面积差和宽高比差排序，返回第一个支持的
         */
        @JvmStatic
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        fun getBestSupportedResolution(mediaCodec: MediaCodec, mime: String, preferredResolution: Size): Size {
            val videoCapabilities = mediaCodec.codecInfo.getCapabilitiesForType(mime).videoCapabilities
            if (videoCapabilities.isSizeSupported(preferredResolution.width, preferredResolution.height)) {
                return preferredResolution
            }
            val size = arrayListOf(
                Size(1280, 720),
                Size(720, 1280),
                Size(1920, 1080),
                Size(1080, 1920)
            )
            // 分辨率面积
            val targetArea = preferredResolution.width * preferredResolution.height
            // 横竖纵横比
            val targetRatio = preferredResolution.width.toFloat() / preferredResolution.height
            // 先按面积差排序，其次按宽高比差排序
            val sortedSize = size.sortedWith(
                compareBy<Size>(
                    { item ->
                    abs(targetArea - (item.width * item.height)) },
                    { item ->
                    abs(targetRatio - item.width.toFloat() / item.height)})
            )
            for (item in sortedSize) {
                val codecInfo = mediaCodec.codecInfo.getCapabilitiesForType(mime)
                if (codecInfo.videoCapabilities.isSizeSupported(item.width, item.height)) {
                    return item
                }
            }
            // If no candidate is supported either, the preferred size is returned unchanged even
            // though the codec rejected it.
            Log.e(TAG, "Couldn't find supported resolution")
            // 没有找到的情况下，返回首选的宽高
            return preferredResolution
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun getFormat(size: Size): MediaFormat {
        // Bit rate is 3 × width × height, doubled only when the frame rate is exactly 60: 1280x720
        // gives 2764800 bit/s, or 5529600 at 60 fps. COLOR_FormatSurface makes the encoder take
        // frames from its input Surface, which initEgl relies on.
        val format = MediaFormat.createVideoFormat(mMime, size.width, size.height)
        // 帧率为 60 时码率加倍
        val frameRateScale = if (mFrameRate == 60) 2 else 1
        // 颜色格式为 Surface 输入
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        // 比特率：宽 * 高 * 3 * 帧率系数
        format.setInteger(MediaFormat.KEY_BIT_RATE, 3 * size.width * size.height * frameRateScale)
        // 设置帧率
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate)
        //关键帧间隔时间，单位是秒
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        return format
    }

    /**
     * 获取矩阵
     */
    private fun getMvp() : FloatArray {
        // The Y flip negates every vertex's y. The quad edge at texture coordinate t = 0, where
        // texImage2D puts the bitmap's first row, is then drawn at the top of the surface instead
        // of the bottom.
        val mvp  = FloatArray(16)
        // 初始化模型视图投影矩阵
        Matrix.setIdentityM(mvp, 0)
        // 沿 Y 轴翻转
        Matrix.scaleM(mvp, 0, 1f, -1f, 1f)
        return mvp
    }

    /**
     * 获取编码支持的分辨率
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @Throws(IOException::class)
    private fun getSupportedSize(uri: Uri, contentResolver: ContentResolver) : Size? {
        // Decodes the whole image just to read its dimensions, then asks
        // getBestSupportedResolution for the closest encodable size; returns null when no encoder
        // exists yet.
        val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
        mEncoder?.let {
            return bitmap?.run {
                getBestSupportedResolution(it, mMime, Size(bitmap.width, bitmap.height))
            }
        }
        return null
    }

    private fun initEgl() {
        // 创建编码器的输入 Surface
        mSurface = mEncoder!!.createInputSurface()
        // egl 1. 获取显示设备
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        // Each failure below logs and returns early without throwing, so prepare goes on to start
        // the codec.
        if (mEglDisplay == EGL14.EGL_NO_DISPLAY) {
            Log.e(TAG, "eglDisplay == EGL14.EGL_NO_DISPLAY:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return
        }
        //2 初始化默认显示设备
        val version = IntArray(2)
        if (!EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
            Log.e(TAG, "eglInitialize(): " + GLUtils.getEGLErrorString(EGL14.eglGetError()))
            return
        }
        // 3 设置显示设备的属性
        val attribList = intArrayOf(
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGLExt.EGL_RECORDABLE_ANDROID, 1,
            EGL14.EGL_NONE
        )
        // 创建一个数组来存储配置
        val configs: Array<EGLConfig?> = arrayOfNulls(1)
        val numConfigs = IntArray(1)// 配置数量
        // Writes at most one matching config into configs[0]. EGL_RECORDABLE_ANDROID asks for a
        // config whose surfaces can feed a video encoder, and EGL_OPENGL_ES2_BIT matches the
        // version-2 context created next.
        EGL14.eglChooseConfig(mEglDisplay, attribList, 0, configs, 0, configs.size, numConfigs, 0)
        if (EGL14.eglGetError() != EGL14.EGL_SUCCESS) {
            Log.e(TAG, "eglChooseConfig(): " + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return
        }
        // 创建EGLContext
        val contextAttribs = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE)
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0)
        if (EGL14.eglGetError() != EGL14.EGL_SUCCESS) {
            Log.e(TAG, "eglCreateContext(): " + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return
        }

        //创建EGLSurface
        val surfaceAttribs = intArrayOf(EGL14.EGL_NONE)
        // The window surface wraps the encoder's input Surface, so whatever writeFrame draws and
        // swaps becomes encoder input.
        mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], mSurface, surfaceAttribs, 0)

        val surfaceError = EGL14.eglGetError()
        if (surfaceError != EGL14.EGL_SUCCESS) {
            Log.e(TAG, "eglCreateWindowSurface(): " + GLUtils.getEGLErrorString(surfaceError));
            return
        }
        // eglMakeCurrent binds the context to the calling thread; later GL and swap calls reach
        // this surface only from that thread.
        if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            Log.e(TAG, "eglMakeCurrent(): " + GLUtils.getEGLErrorString(EGL14.eglGetError()));
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @Throws(IOException::class)
    private fun prepare(width: Int, height: Int) {
        Log.i(TAG, "prepare w = $width" + "h = $height")
        // 一、设置视频格式
        //1 创建编码器
        // 根据指定类型获取 MediaCodec
        // 该方法创建的 MediaCodec 需要通过 configure 方法初始化
        mEncoder = MediaCodec.createEncoderByType(mMime)
        if (mEncoder == null) {
            throw IOException("createEncoderByType fail")
        }
        // 2 设置视频格式～
        val size = Size(width, height)
        // mSize keeps the requested size as is; writeFrame passes it to the renderer as the
        // viewport.
        mSize = size
        Log.i(TAG, "video w = " + size.width + " h = " + size.height)
        val format = getFormat(size)
        // 二、配置编码器// 第一个参数：MediaFormat对象，包含编码所需的配置（如分辨率、比特率、帧率、编码格式等）
        // 第二个参数：Surface 对象，编码时传 null
        // 第三个参数：MediaCrypto 对象，用于加密/解密（如 DRM），不使用则传 null
        // 第四个参数：编码标志，常用标志：
        // MediaCodec.CONFIGURE_FLAG_ENCODE： 表示该 MediaCodec 用于编码
        // 解码时可传 0（默认）；编码时必须传 CONFIGURE_FLAG_ENCODE
        Log.i(TAG, "prepare 000")
        // If the default encoder rejects the format, it is released and the named codec is
        // configured with the same format. An exception from that second attempt is not caught
        // here, and start catches only IOException.
        try {
            mEncoder!!.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        }catch (e: Exception) {
            mEncoder!!.release()
            // 配置失败时改用软件编码器
            mEncoder = MediaCodec.createByCodecName("OMX.google.h264.encoder")
            // 1 MediaFormat 包含编码所需的基础配置
            mEncoder!!.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        }
        initEgl()
        Log.i(TAG, "prepare 111")
        // 三、开始启动编码器
        try {
            // MediaCodec 一定要先 configure，再 start
            mEncoder!!.start()
        }catch (e: Exception) {
            // 启动失败时释放资源
            stop()
            // stop has already released the codec, EGL objects and renderer; start turns this
            // IOException into false.
            throw IOException("encoder start fail")
        }
        Log.i(TAG, "prepare successs")
    }

    private fun releaseEgl() {
        // egl 释放
        if (mEglDisplay != EGL14.EGL_NO_DISPLAY) {
            // The EGL surface is destroyed before the encoder Surface it wraps is released below.
            EGL14.eglDestroySurface(mEglDisplay, mEglSurface)
            EGL14.eglDestroyContext(mEglDisplay, mEglContext)
            EGL14.eglReleaseThread()
            EGL14.eglTerminate(mEglDisplay)
        }

        if (mSurface != null) {
            mSurface!!.release()
            mSurface = null
        }

        // Resetting to the sentinels makes a repeated call skip the EGL teardown.
        mEglDisplay = EGL14.EGL_NO_DISPLAY
        mEglContext = EGL14.EGL_NO_CONTEXT
        mEglSurface = EGL14.EGL_NO_SURFACE
    }

    /**
     * 释放编码器
     */
    private fun releaseEncoder() {
        // Inside run the receiver is the MediaCodec, so stop() and release() here are the codec's
        // own methods, not this class's stop. A failure in either is swallowed so cleanup
        // continues.
        mEncoder?.run {
            // 停止或释放失败时忽略异常
            try {
                // 先停止
                stop()
                // 再release
                release()
            }catch (e: Exception) {

            }
            mEncoder = null
        }
        releaseEgl()
        // 释放纹理
        mRenderer?.run {
            release()
            mRenderer = null
        }
        mSize = null
        // Resets to 0, not to the constructor's start value, so a later start stamps frames from
        // zero.
        mPresentationTimeUs = 0
    }

    /**
     * 从编码器中取出已编码的数据
     * 收到结束标志时返回 true
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun drainEncoder(): Boolean {
        // Call repeatedly, alternating with writeFrame and after writeFrameEnd, until it returns
        // true. Each call handles one dequeue result and waits up to mTimeoutUs (10 ms).
        if (mEncoder == null) {
            Log.e(TAG, "drainEncoder error >> mEncoder is null")
            return false
        }
        // 1 检测输出队列，如果有编码好的数据 mBufferInfo就有内容
        val index = try {
            // If dequeue throws, a transient CodecException yields false so the caller can retry.
            // Any other exception yields true, which ends a caller's loop the same way end of
            // stream does.
            mEncoder!!.dequeueOutputBuffer(mBufferInfo, mTimeoutUs)
        }catch (e: Exception) {
            //方法调用发生异常
            return !(e is MediaCodec.CodecException && e.isTransient)
        }
        val listener = listener
        //2 获取编码后数据
        if (index >= 0) {
            val buffer = mEncoder!!.getOutputBuffer(index)
            if (null == buffer) {
                // 判断是否是最后一帧
                return mBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
            }
            // 配置数据
            if (mBufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                // Codec-config output is only logged, never passed to onOutputBuffer; buffers
                // flagged end of stream or with a negative timestamp are also skipped.
                Log.i(TAG, "BUFFER_FLAG_CODEC_CONFIG")
            } else if (mBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0 && mBufferInfo.presentationTimeUs >= 0) {
                // 交给监听器处理编码数据
                try {
                    listener.onOutputBuffer(buffer, mBufferInfo)
                }catch (e: InterruptedException){
                    e.printStackTrace()
                    // 释放输出缓冲区
                    mEncoder!!.releaseOutputBuffer(index, false)
                    // An interruption inside the listener still returns the buffer to the codec,
                    // then reports false, the same as no output.
                    return false
                }
            }

            // Every dequeued buffer goes back to the codec here, or the codec runs out of output
            // buffers.
            mEncoder!!.releaseOutputBuffer(index, false)

            // 判断是否是最后一帧
            if (mBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                Log.i(TAG, "BUFFER_FLAG_END_OF_STREAM")
                return true
            }

        } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // INFO_TRY_AGAIN_LATER and any other negative code fall through to false.
            listener.onFormatOutput(mEncoder!!.outputFormat)
        }
        return false
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun start(): Boolean {
        Log.i(TAG, "start 000")
        // A non-positive size, or an IOException from prepare, yields false instead of throwing.
        if (mWidth <= 0 || mHeight <= 0) {
            Log.e(TAG, "start fail mWidth <= 0 || mHeight <= 0")
            return false
        }
        try {
            Log.i(TAG, "start 111")
            // 三 准备编码器
            prepare(mWidth, mHeight)
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e(TAG, "prepare fail e:" + e.message)
            return false
        }
        Log.i(TAG, "start succ")
        return true
    }


    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    final override fun stop() {
        releaseEncoder()
    }

    /**
     * 将一帧 bitmap 写入编码器
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun writeFrame(bitmap: Bitmap?) {
        if (bitmap == null) {
            Log.e(TAG, "writeFrame bitmap is null")
            return
        }
        if (mRenderer == null) {
            // Created on the thread that writes frames; its constructor's GL calls need the
            // context made current there by initEgl.
            mRenderer = TextureRenderer()
        }
        // 将 bitmap 绘制到编码器的输入 Surface
        mRenderer?.let {
            // Before prepare has run, mSize is null and nothing is drawn, although the timestamp
            // still advances and the buffers are still swapped.
            mSize?.let {
                mRenderer!!.draw(it.width, it.height, bitmap, getMvp())
            }
        }

        // 设置指定帧描述时间/pts  eglPresentationTimeANDROID 指定帧的 PTS（演示时间戳）
        EGLExt.eglPresentationTimeANDROID(mEglDisplay, mEglSurface, mPresentationTimeUs * 1000L)
        // The call above takes nanoseconds, hence the multiplication by 1000; at 25 fps from a
        // start of 0, successive frames are stamped 0, 40000000 and 80000000 ns.
        mPresentationTimeUs += mTimeUsStep

        // 交换数据 输入  （生产）
        EGL14.eglSwapBuffers(mEglDisplay, mEglSurface)
    }

    fun writeFrameEnd() {
        // Call after the last writeFrame; the encoder then emits a buffer flagged end of stream,
        // for which drainEncoder returns true.
        if (mEncoder == null) {
            Log.e(TAG, "drainEncoder error mEncoder is null")
            return
        }
        // 发送结束标志
        mEncoder!!.signalEndOfInputStream()
    }
}
