/*
 * Draws video frames onto a Canvas at a requested time: the producer decodes into the consumer's
 * surface, and the consumer's GL callbacks copy rendered pixels into bitmaps. Two preallocated
 * frame buffers cycle between a free queue and a ready queue, while a third queue holds timestamps
 * requested through seekTo but not yet delivered; each delivered frame takes the head timestamp.
 * The full draw blocks by spinning until pending requests drain, prepare only issues the request,
 * and a forward draw also requests the next frame ahead of time. Draw and prepare do nothing until
 * the producer reports its environment ready, and recycle returns to that state.
 */
package com.garsaza.watermark.renderer.video.videodrawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixletro.nativetool.OpenGLES;
import com.garsaza.watermark.renderer.video.module.Consumer;
import com.garsaza.watermark.renderer.video.module.Producer;
import com.garsaza.watermark.renderer.video.utils.VideoUtils;
import com.garsaza.watermark.utils.BitmapUtil;
import com.media.drawable.ARandomDrawable;

import java.nio.IntBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class VideoDrawable extends ARandomDrawable implements IMattingInterface, Consumer.ConsumerListener,
        Producer.ProducerListener {


    protected String TAG = "VideoDrawable";

    protected Producer mProducer;
    protected Consumer mConsumer;

    private String mVideoPath;
    /**
     * Free buffers ready to receive the next decoded frame; the constructor seeds exactly two, so
     * at most two frames exist at once.
     */
    private final LinkedBlockingQueue<FrameData> mInvalidFrameQueue = new LinkedBlockingQueue<>();
    /**
     * Decoded frames in arrival order, each tagged with the timestamp it was requested for; the
     * head is the frame drawn.
     */
    private final LinkedBlockingQueue<FrameData> mValidFrameQueue = new LinkedBlockingQueue<>();
    /**
     * Timestamps handed to mProducer.seekTo whose frames have not yet arrived; waiters treat an
     * empty queue as "all requested frames are in".
     */
    private final LinkedBlockingQueue<Long> mFrameTimeUsQueue = new LinkedBlockingQueue<>();
    private boolean mMatting;
    /**
     * Key time of the previous draw, used to detect forward playback and as the frame re-rendered
     * in matting mode and by getDisplayBitmapInfo.
     */
    private long lastKeyTimeUs;
    /**
     * True while recent draws moved forward in time; only then does draw request the next frame in
     * advance.
     */
    private boolean mPreload = true;
    private long prestrainTimeUs;
    private VideoDrawableListener listener;
    /**
     * Hand-off slot filled by onOriginalImageUpdate on the GL side and polled by
     * getDisplayBitmapInfo; volatile so the polling thread sees the write.
     */
    private volatile int[] mOriginalData;

    private int mFilterArgb;
    private int mThreshold;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private float cornerRadius;
    public static int progress;

    public int getVideoWidth() {
        return mVideoWidth;
    }

    private int mVideoWidth;

    public int getVideoHeight() {
        return mVideoHeight;
    }

    private int mVideoHeight;
    protected int mWidth;
    protected int mHeight;
    /**
     * Starts true so prepare and draw return early until onEnvInitialized(Producer) clears it.
     */
    private boolean isRecycled = true;
    private final int PREVIEW_Min_SIZE = 720;
    private final int PREVIEW_Min_LOW_SIZE = 640;
    private final int MAX_DISPLAY_SIZE = 1080;

    public VideoDrawable(Context context, String videoPath, int rotation, boolean flip) {

        Size sourceSize = VideoUtils.getVideoSize(videoPath);
        mVideoPath = videoPath;
        mVideoWidth = sourceSize.getWidth();
        mVideoHeight = sourceSize.getHeight();
        Size displaySize = VideoUtils.getRotateSize(new Size(mVideoWidth, mVideoHeight), rotation);

        // adjustScale and mSrcBounds are inherited; e.g. a rotated size of 1080x1920 with
        // adjustScale 2 gives 540x960 buffers.
        mWidth = (int) (displaySize.getWidth() / adjustScale);
        mHeight = (int) (displaySize.getHeight() / adjustScale);

        // Two buffers let one frame stay on screen while the other receives the next decoded
        // frame.
        mInvalidFrameQueue.offer(new FrameData(mWidth, mHeight));
        mInvalidFrameQueue.offer(new FrameData(mWidth, mHeight));
        mSrcBounds.set(0, 0, mWidth, mHeight);

        Log.e(TAG, "CommonDrawable mVideoWidth = " + mVideoWidth + " mVideoHeight = " + mVideoHeight);
        Log.e(TAG, "CommonDrawable width = " + mWidth + " height = " + mHeight);
    }

    /**
     * Copies the bitmap's mWidth x mHeight pixels, keys them with the int[] filter and returns a
     * new bitmap, leaving the source unchanged.
     */
    private Bitmap filter(Bitmap srcBitmap) {
        int[] pix = new int[mWidth * mHeight];
        srcBitmap.getPixels(pix, 0, mWidth, 0, 0, mWidth, mHeight);

        filter(pix, mWidth, mHeight);
        Color.red(pix[0]);

        Bitmap rBitmap = Bitmap.createBitmap(pix, 0, mWidth, mWidth, mHeight, Bitmap.Config.ARGB_8888);

        return rBitmap;
    }

    private int getPreviewMinSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return PREVIEW_Min_SIZE;
        }
        return PREVIEW_Min_LOW_SIZE;
    }


/*
* 方法区
*/

    public void Erosion(int[] picarr, int width, int height) {

        // Erosion: a pixel's alpha becomes 0xff only when all nine pixels of the 3x3 window above
        // and left of it (rows y-2..y, columns x-2..x) are fully opaque. The result array starts
        // zeroed, so RGB channels and the unvisited border come out zero.
        int[] resultArr = new int[width * height];
        int pointPixel, flag;

        for (int y = 2; y < height - 1; y++) {
            for (int x = 2; x < width - 1; x++) {

                flag = 0;

                for (int m = 0; m < 3; m++) {
                    for (int n = 0; n < 3; n++) {
                        pointPixel = picarr[(y + m - 2) * width + (x + n - 2)];
                        if (0x000000ff == (pointPixel >>> 24)) {
                            flag++;
                        }
                    }
                }
                resultArr[y * width + x] &= 0x00ffffff;
                if (flag == 9) {
                    resultArr[y * width + x] |= (0xff << 24);
                }
            }
        }

        System.arraycopy(resultArr, 0, picarr, 0, width * height);
    }

    public void Expand(int[] picarr, int width, int height) {

        // Dilation over the same up-left 3x3 window: one fully opaque neighbour is enough to make
        // the pixel opaque. Only alpha is written, so RGB stays zero in the copied-back result.
        int[] resultArr = new int[width * height];
        int pointPixel, flag;

        for (int y = 2; y < height - 1; y++) {
            for (int x = 2; x < width - 1; x++) {

                flag = 0;

                for (int m = 0; m < 3; m++) {
                    for (int n = 0; n < 3; n++) {
                        pointPixel = picarr[(y + m - 2) * width + (x + n - 2)];
                        if ((pointPixel >>> 24) * 1 == 0xff) {
                            flag = 255;
                        }
                    }
                }
                resultArr[y * width + x] &= 0x00ffffff;
                if (flag != 0) {
                    resultArr[y * width + x] |= (0xff << 24);
                }
            }
        }
        System.arraycopy(resultArr, 0, picarr, 0, width * height);
    }


    /**
     * Keys out pixels near mFilterArgb using a red-mean weighted RGB distance, with integer
     * division inside the root. Example: threshold 10 gives a cutoff of 30; a pixel differing only
     * by 10 in green has distance sqrt(4*100) = 20, so its alpha becomes 0. Source alpha is always
     * replaced by 0 or 255.
     */
    private void filter(int[] inPixels, int width, int height) {
        int newValue = mFilterArgb;
        int targetR = (newValue >> 16) & 0xff;
        int targetG = (newValue >> 8) & 0xff;
        int targetB = newValue & 0xff;
        for (int i = 0, length = width * height; i < length; i++) {
            int sourcePixel = inPixels[i];
            int sourceR = (sourcePixel >> 16) & 0xff;
            int sourceG = (sourcePixel >> 8) & 0xff;
            int sourceB = sourcePixel & 0xff;

            int rMean = (targetR + sourceR) / 2;
            int r = targetR - sourceR;
            int g = targetG - sourceG;
            int b = targetB - sourceB;

            double distance = Math.sqrt(((512 + rMean) * r * r) / 256 + 4 * g * g + ((767 - rMean) * b * b) / 256);
            int alpha = distance < 3 * mThreshold ? 0 : 255;
            inPixels[i] = alpha << 24 | sourceR << 16 | sourceG << 8 | sourceB;
        }
    }


    @Override
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void prepare(long userTime) {
        prepare(userTime, false);
    }

    /**
     * Releases the decoder pair and every bitmap still in the queues; isRecycled goes back to true
     * so later draws return early.
     */
    @Override
    public void recycle() {
        synchronized (this) {
            isRecycled = true;
            if (mProducer != null) {
                mProducer.release();
                mProducer = null;
            }
            if (mConsumer != null) {
                mConsumer.release();
                mConsumer = null;
            }
            FrameData frameData;
            frameData = mInvalidFrameQueue.poll();
            while (frameData != null) {
                frameData.recycle();
                frameData = mInvalidFrameQueue.poll();
            }
            frameData = mValidFrameQueue.poll();
            while (frameData != null) {
                frameData.recycle();
                frameData = mValidFrameQueue.poll();
            }
        }
    }

    /**
     * offset is a fraction of the duration; e.g. 0.5 with a duration of 10000 draws at userTime
     * 5000.
     */
    public void draw(Canvas canvas, float offset) {
        draw(canvas, (long) (offset * mProducer.getDuration()));
    }

    @Override
    public void draw(Canvas canvas, long userTime) {
        draw(canvas, userTime, false);
    }

    /**
     * Non-blocking counterpart of draw: drops stale ready frames and issues a seek for the wanted
     * key time, without waiting for its frame.
     */
    @Override
    public void prepare(long userTime, boolean preferFast) {
        long start = SystemClock.uptimeMillis();
        synchronized (this) {
            if (isRecycled) {
                Log.e(TAG, "draw is Recycled");
                return;
            }
            if (mMatting) {
                return;
            }
            // userTime is scaled by 1000 to microseconds; the producer snaps it to a frame time it
            // can deliver.
            long keyTime = mProducer.getValidTimeUs(userTime * 1000, preferFast);
            Log.i(TAG, "draw keyTime:" + keyTime);
            FrameData frameData = mValidFrameQueue.peek();
            while (frameData != null && frameData.timeUs != keyTime) {
                // A dropped frame older than the target means playback is moving forward, which
                // enables preloading in draw.
                mPreload = keyTime > frameData.timeUs;
                recycleFrameData();
                frameData = mValidFrameQueue.peek();
            }
            if (frameData == null) {
                // A request is already in flight; issuing another would let the next delivered
                // frame be tagged with the wrong time.
                if (!mFrameTimeUsQueue.isEmpty()) {
                    Log.i(TAG, "prepare seeking");
                    return;
                }
                frameData = mValidFrameQueue.peek();
                if (frameData == null || frameData.timeUs != keyTime) {
                    if (frameData != null) {
                        recycleFrameData();
                    }
                    Log.i(TAG, "no data as timeUs:" + keyTime + " seek it");
                    mFrameTimeUsQueue.offer(keyTime);
                    // A failed seek produces no frame, so its timestamp is removed or waiters
                    // would spin forever.
                    if (!mProducer.seekTo(keyTime)) {
                        mFrameTimeUsQueue.poll();
                    }
                }
            }
        }
        Log.i(TAG, "prepare use time = " + (SystemClock.uptimeMillis() - start));
    }

    /**
     * Blocking draw: ensures the head of the ready queue holds the frame for the key time, draws
     * it into the bounds, then may prefetch the next frame.
     */
    @Override
    public void draw(Canvas canvas, long userTime, boolean preferFast) {
        long start = SystemClock.uptimeMillis();
        Log.i(TAG, "draw timeUs = " + userTime + " sync = " + preferFast);
        synchronized (this) {
            FrameData frameData;

            if (isRecycled) {
                Log.e(TAG, "draw is Recycled");
                return;
            }
            // In matting mode, wait for pending frames, then re-render the last key frame
            if (mMatting) {
                // Matting mode discards every ready frame and asks the consumer to re-render
                // lastKeyTimeUs, so filter changes show on the same frame.
                while (!mFrameTimeUsQueue.isEmpty()) {
                }
                frameData = mValidFrameQueue.peek();
                while (frameData != null) {
                    recycleFrameData();
                    frameData = mValidFrameQueue.peek();
                }
                mFrameTimeUsQueue.offer(lastKeyTimeUs);
                mConsumer.refresh();
                while (!mFrameTimeUsQueue.isEmpty()) {
                }
            }

            long keyTime = mProducer.getValidTimeUs(userTime * 1000, preferFast);
            Log.i(TAG, "draw keyTime:" + keyTime);

            frameData = mValidFrameQueue.peek();
            while (frameData != null && frameData.timeUs != keyTime) {
                mPreload = keyTime > frameData.timeUs;
                Log.i(TAG, "recycleFrameData frameData.timeUs = " + frameData.timeUs);
                recycleFrameData();
                frameData = mValidFrameQueue.peek();
            }

            if (frameData == null) {

                // Spins until in-flight frames arrive, since one of them may be the wanted frame.
                while (!mFrameTimeUsQueue.isEmpty()) {

                }
                frameData = mValidFrameQueue.peek();
                if (frameData == null || frameData.timeUs != keyTime) {
                    if (frameData != null) {
                        recycleFrameData();
                    }
                    Log.i(TAG, "no data as timeUs:" + keyTime + " seek it");
                    mFrameTimeUsQueue.offer(keyTime);
                    if (!mProducer.seekTo(keyTime)) {
                        mFrameTimeUsQueue.poll();
                    }
                    frameData = mValidFrameQueue.peek();
                    // Waits for the requested frame, discarding mismatched ones; if the pending
                    // queue empties without a match, falls back to any ready frame or moves a free
                    // buffer to the ready queue so there is always something to draw.
                    while (frameData == null || (frameData != null && frameData.timeUs != keyTime)) {
                        if (frameData != null) {
                            Log.e(TAG, "get buffer but timeUs not match recycle it timeUs = " + frameData.timeUs + "keyTime = " + keyTime);
                            recycleFrameData();
                        }
                        if (mFrameTimeUsQueue.isEmpty()) {
                            Log.i(TAG, "error status mFrameTimeUsQueue is empty");
                            if (!mValidFrameQueue.isEmpty()) {
                                frameData = mValidFrameQueue.peek();
                            } else {
                                // Takes both free buffers, makes the second one the ready frame
                                // and puts the first back, keeping two buffers in circulation.
                                FrameData frameData1 = mInvalidFrameQueue.poll();
                                frameData = mInvalidFrameQueue.poll();
                                mValidFrameQueue.offer(frameData);
                                mInvalidFrameQueue.offer(frameData1);
                            }
                            break;
                        }
                        frameData = mValidFrameQueue.peek();
                    }
                }
            }

            long timeMark = SystemClock.uptimeMillis();

            Rect bounds = getBounds();
            if (cornerRadius <= 0) {
                canvas.drawBitmap(frameData.bitmap, mSrcBounds, getBounds(), mPaint);
            } else {

                Rect rects = getBounds();
                RectF rectFs = new RectF(rects.left, rects.top, rects.right, rects.bottom);

                // The rounded rect is drawn into a separate layer as a mask. SRC_IN then keeps
                // bitmap pixels only where the mask is opaque, which gives the rounded corners.
                // Mask and bitmap are both placed at the bounds position, sized like the bounds.
                canvas.saveLayer(rectFs, null);

                // Clears any SRC_IN mode from an earlier call so the mask itself is drawn
                // normally.
                mPaint.setXfermode(null);
                mPaint.setStyle(Paint.Style.FILL);
                RectF rectF = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, mPaint);

                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                Rect dstRect = new Rect(bounds);
                canvas.drawBitmap(frameData.bitmap, mSrcBounds, dstRect, mPaint);
                canvas.restore();
            }


            Log.i(TAG, "drawBitmap use time = " + (SystemClock.uptimeMillis() - timeMark));

            long nextKeyTime = mProducer.getNextValidTimeUs(keyTime);


            // Prefetch only during forward, non-fast playback when a buffer is free (fewer than
            // two ready) and no request is in flight, so the next draw finds its frame ready.
            if (!mMatting && lastKeyTimeUs < keyTime && !preferFast && mPreload && mValidFrameQueue.size() < 2 && mFrameTimeUsQueue.isEmpty()) {
                if (nextKeyTime != frameData.timeUs) {
                    mFrameTimeUsQueue.offer(nextKeyTime);
                    if (!mProducer.seekTo(nextKeyTime)) {
                        mFrameTimeUsQueue.poll();
                    }
                }
            }

            lastKeyTimeUs = keyTime;
            Log.i(TAG, "ABCA draw use time = " + (SystemClock.uptimeMillis() - start) + "keyTime = " + keyTime + " mPreload = " + mPreload);
        }
    }


    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reports the drawable as possibly transparent, since keyed pixels and rounded corners
        // leave see-through areas.
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The int literal 0 selects the long overload, so this draws the frame at time 0.
        draw(canvas, 0);
    }

    @Override
    public boolean isRecycled() {
        return isRecycled;
    }

    @Override
    public void setSrcBounds(int left, int top, int right, int bottom) {
        mSrcBounds.set(left, top, right, bottom);
    }

    @Override
    public long getDuration() {
        return mProducer.getDuration();
    }

    @Override
    public void setMatting(boolean matting) {
        mMatting = matting;
    }

    @Override
    public float getAdjustScale() {
        return adjustScale;
    }

    /**
     * Returns the untouched frame at lastKeyTimeUs cropped to mSrcBounds. It first makes sure the
     * ready queue holds exactly that frame, then asks the consumer to record the original image
     * and waits for onOriginalImageUpdate to fill mOriginalData.
     */
    @Override
    public BitmapInfo getDisplayBitmapInfo() {
        synchronized (this) {
            while (!mFrameTimeUsQueue.isEmpty()) {
            }
            if (mValidFrameQueue.size() != 1 || mValidFrameQueue.peek().timeUs != lastKeyTimeUs) {
                FrameData frameData = mValidFrameQueue.peek();
                while (frameData != null) {
                    recycleFrameData();
                    frameData = mValidFrameQueue.peek();
                }
                mFrameTimeUsQueue.offer(lastKeyTimeUs);
                if (!mProducer.seekTo(lastKeyTimeUs)) {
                    mFrameTimeUsQueue.poll();
                    Log.i(TAG, "setMatting seekTo fail");
                }
                while (!mFrameTimeUsQueue.isEmpty()) {
                }
            }
            mConsumer.recordOriginalFrame();

            // Yields until the GL side publishes the pixels; clearing the slot afterwards makes
            // the next call wait for fresh data.
            while (mOriginalData == null) {
                Thread.yield();
            }

            Bitmap bitmap1 = Bitmap.createBitmap(BitmapUtil.bitmapCrop(mOriginalData, mWidth, mHeight, mSrcBounds), mSrcBounds.width(), mSrcBounds.height(), Bitmap.Config.ARGB_8888);

            BitmapInfo bitmapInfo = new BitmapInfo(bitmap1, mSrcBounds.width(), mSrcBounds.height());

            mOriginalData = null;

            return bitmapInfo;
        }
    }


    /*
     * ProducerListener
     */

    @Override
    public void onEnvInitialized(Producer producer) {
        // Runs after mProducer.configure; only now may frames be requested, so draw and prepare
        // are enabled here.
        Log.e(TAG, "onEnvInitialized Producer mVideoPath = " + mVideoPath);
        isRecycled = false;
        if (listener != null) {
            listener.onEnvInitialized();
        }
    }

    @Override
    public void onImageUpdate(boolean preferFast) {

        // Consumes the pending timestamp for a frame that reached this callback, so the request
        // does not stay outstanding.
        long timeUs = mFrameTimeUsQueue.poll();
        Log.e(TAG, "error Update !!!!  timeUs:" + timeUs);
    }


    /*
     * ConsumerListener
     */

    @Override
    public void onEnvInitialized(Consumer consumer) {
        // The producer can only be configured once the consumer's surface exists, which fixes the
        // order: consumer ready, producer configured, producer ready.
        Log.e(TAG, "onEnvInitialized Consumer path = " + mVideoPath);
        mProducer.configure(consumer.getSurface());
    }

    /**
     * Runs with the consumer's GL context current: reads the rendered frame into a free buffer
     * tagged with the head pending time. The frame is offered before the time is polled, so a
     * waiter that sees an empty pending queue finds the frame already there.
     */
    @Override
    public void onImageUpdate() {
        FrameData frameData = mInvalidFrameQueue.poll();
        frameData.timeUs = mFrameTimeUsQueue.peek();
        OpenGLES.glReadPixelsToBitmap(frameData.bitmap);
        mValidFrameQueue.offer(frameData);
        mFrameTimeUsQueue.poll();
    }

    @Override
    public void onOriginalImageUpdate() {
        // Reads the whole mWidth x mHeight framebuffer as RGBA bytes; the crop to mSrcBounds
        // happens later in getDisplayBitmapInfo.
        int[] pix = new int[mWidth * mHeight];
        GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, IntBuffer.wrap(pix));
        mOriginalData = pix;
    }


    /**
     * Keeps the values for the int[] filter and forwards them to the consumer when one exists.
     */
    @Override
    public void setFilter2I(int filterArgb, int threshold) {
        mFilterArgb = filterArgb;
        mThreshold = threshold;
        if (mConsumer != null) {
            mConsumer.setFilterV(filterArgb, threshold);
        }
    }


    /**
     * Moves the head ready frame back to the free queue; the caller must know a ready frame
     * exists.
     */
    public void recycleFrameData() {
        FrameData frameData = mValidFrameQueue.poll();
        mInvalidFrameQueue.offer(frameData);
    }


    public interface VideoDrawableListener {
        void onEnvInitialized();
    }

    public void setListener(VideoDrawableListener listener) {
        this.listener = listener;
    }

    public void setPrestrainTimeUs(long prestrainTimeUs) {
        this.prestrainTimeUs = prestrainTimeUs;
    }

    /**
     * One reusable mWidth x mHeight ARGB_8888 buffer with the timestamp of the frame it holds;
     * timeUs is set on each delivery.
     */
    public class FrameData {
        public long timeUs;
        public Bitmap bitmap;

        public FrameData(int width, int height) {
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        public boolean isRecycled() {
            return this.bitmap == null || this.bitmap.isRecycled();
        }

        public void recycle() {
            this.bitmap.recycle();
        }
    }
}
