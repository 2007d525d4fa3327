/*
 * Wraps a FastH264Encoder together with a worker thread that drains its output, and forwards
 * encoder callbacks to the listener inherited from AbsVideoProvider. start creates and starts the
 * encoder and then launches the thread, which loops on drainEncoder until that returns true. stop
 * first calls writeFrameEnd through flush, then interrupts and joins the thread, and only then
 * stops and clears the encoder. lockCanvas and unlockCanvasAndPost work only between start and
 * stop, because the encoder exists only in that window.
 */
package com.garsaza.watermark.renderer.genCover;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.garsaza.watermark.renderer.media.AbsVideoProvider;
import com.garsaza.watermark.renderer.media.FastH264Encoder;
import com.garsaza.watermark.renderer.media.IMediaCoderListener;
import com.garsaza.watermark.renderer.media.IProviderListener;

import java.io.IOException;
import java.nio.ByteBuffer;

/*
 * H264视频帧提供器
 */
public class FastCoverProvider extends AbsVideoProvider
{
	private static final String TAG = "H264Provider";

	/**
	 * Passed unchanged to the encoder as its starting timestamp.
	 */
	private long mBaseTimeUs;
	private FastH264Encoder mFastH264Encoder;
	private int mWidth;
	private int mHeight;
	private int mFrameRate;
	private Thread mWorkThread;

	public FastCoverProvider(
			int width,
			int height,
			int frameRate,
			IProviderListener listener)
	{
		// Convenience form with a base time of 0.
		this(width, height, frameRate, 0,listener);
	}

	public FastCoverProvider(
			int width,
			int height,
			int frameRate,
			long baseTimeUs,
			IProviderListener listener)
	{
		super(listener);
		mWidth = width;
		mHeight = height;
		mFrameRate = frameRate;
		mBaseTimeUs = baseTimeUs;
	}

	/**
	 * Lets the anonymous Runnable reach the encoder through the outer instance.
	 */
	public static FastH264Encoder getFastH264Encoder(FastCoverProvider provider) {
		return provider.mFastH264Encoder;
	}
	
	private void flush()
	{
		mFastH264Encoder.writeFrameEnd();
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean start() {
		try {
			// On failure stop runs cleanup: if the encoder was created but didn't start,
			// mWorkThread is still null, so flush is skipped and only the encoder is stopped and
			// cleared.
			startEncodingThread();
		} catch (IOException e) {
			e.printStackTrace();
			stop();
			return false;
		}
		return true;
	}

	public final void startEncodingThread() throws IOException
	{
		mFastH264Encoder = new FastH264Encoder(mWidth, mHeight, mFrameRate, mBaseTimeUs, new VideoEncMediaCoderListener());
		if (!mFastH264Encoder.start()) {
			throw new IOException("encoder start fail");
		}
		Log.i(TAG, "prepare 000");
		mWorkThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "work thread begin");
				// The loop ends only when drainEncoder returns true; the loop itself never checks
				// the interrupt flag.
				while (!getFastH264Encoder(FastCoverProvider.this).drainEncoder()) {

				}
				Log.i(TAG, "work thread end");
			}
		});
		mWorkThread.start();
		Log.i(TAG, "prepare 111");
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void stop() {
		if (mWorkThread != null) {
			// writeFrameEnd is called while the drain thread is still running, before it is
			// interrupted.
			flush();
			try {
				Log.i(TAG, "thread stop begin");
				mWorkThread.interrupt();
				mWorkThread.join();
				mWorkThread = null;
				Log.i(TAG, "thread stop succ");
			} catch (InterruptedException e) {
				e.printStackTrace();
				// If interrupted while joining, it keeps joining until the thread really ends so
				// the encoder is never stopped under it, then restores the interrupt status for
				// the caller.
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
		if (mFastH264Encoder != null) {
			mFastH264Encoder.stop();
			mFastH264Encoder = null;
		}
		Log.i(TAG, "stop succ");
	}

	@Override
	public boolean isFinish() {
		// Always false.
		return false;
	}
	
	public Canvas lockCanvas() {
		return mFastH264Encoder.lockCanvas();
	}
	public void unlockCanvasAndPost(Canvas canvas) {
		mFastH264Encoder.unlockCanvasAndPost(canvas);
	}
	
	/**
	 * Off-screen ARGB_8888 bitmap with its own canvas, a filtering draw filter and a full-size
	 * rect.
	 */
	public class BufferBitmap 
	{
        public Canvas mCanvas;
        
        public Bitmap mBitmap;
        
        public Rect mRect;
        
        public BufferBitmap(int width, int height)
        {
        	mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
           	mCanvas = new Canvas(mBitmap);
        	mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        	mRect = new Rect(0, 0, width, height);
        }
	}

    /**
     * Relays encoder events to the provider listener; onFail drops the code and message because
     * the listener's onFail takes no arguments.
     */
    public class VideoEncMediaCoderListener extends IMediaCoderListener.SampleMediaCoderListener
    {
        @Override
		public void onFail(int code, String message) {
            listener.onFail();
        }

        @Override
		public void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) throws InterruptedException {
            listener.onOutputBuffer(buffer, bufferInfo);
        }

        @Override
		public void onFormatOutput(MediaFormat newFormat) {
            listener.onOutputFormat(newFormat);
        }
    }
}
