/*
 * Encodes frames drawn on a FastH264Provider canvas into a raw H.264 file, and records one
 * BufferInfo per sample written into a list the caller supplies. start opens the output stream
 * first and only then creates and starts the provider. lockCanvas and unlockCanvasAndPost pass
 * straight through to the provider. stop stops the provider before closing the stream. Encoded
 * output comes back through mVideoListener, which writes frame data to the stream and passes
 * format changes to the file listener so the owner can register the video track.
 */
package com.garsaza.watermark.renderer.genCover;

import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.garsaza.watermark.renderer.export.IFileExporterListener;
import com.garsaza.watermark.renderer.media.FastH264Provider;
import com.garsaza.watermark.renderer.media.IProviderListener;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class CoverHeaderExporter {

  private static final String TAG = "CoverHeaderExporter";

  private FastH264Provider   mH264Provider;

  private BufferedOutputStream mH264FileOutputStream; // 输出h264流

  private int                  mWidth;
  private int                  mHeight;
  private int                  mFrameRate;
  private long                 mBaseTimeUs;
  /**
   * Caller-owned list that gets one entry per sample written, in file order; CoverMp4Exporter
   * later hands it, together with the file path, to the muxer.
   */
  private List<BufferInfo>    mBufferInfos;
  private String               mH264FilePath           = null;
  /**
   * Scratch array reused for every sample; it starts empty and is replaced only when a sample is
   * larger, so it never shrinks (samples of 500, 300, 800 bytes allocate arrays of 500 then 800).
   */
  private byte[]               mH264ByteBuffer         = new byte[0];
  private IFileExporterListener mFileListener;

  public CoverHeaderExporter(int width, int height, int frameRate, long baseTimeUs, List<BufferInfo> bufferInfos, String mH264FilePath, IFileExporterListener listener) {
    super();
    mWidth = width;
    mHeight = height;
    mFrameRate = frameRate;
    mBaseTimeUs = baseTimeUs;
    Log.i(TAG, "Mp4Exporter init w = " + width + " h = " + height + " mFrameRate = " + mFrameRate);

    mBufferInfos = bufferInfos;
    this.mH264FilePath = mH264FilePath;
    mFileListener = listener;
  }

  /**
   * Receives encoder output from the provider; it is only active once start has opened the stream.
   */
  private IProviderListener mVideoListener = new IProviderListener() {
    @Override
    public void onOutputBuffer(ByteBuffer buffer, BufferInfo info) throws InterruptedException {
      CoverHeaderExporter exporter = CoverHeaderExporter.this;
      if (getH264FileOutputStream(exporter) != null) {
        // Codec config buffers are not written, so the file holds only frame samples.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
          return;
        }
        if (info.size != 0) {
          // Narrowing position and limit to the sample makes the get below copy exactly info.size
          // bytes from info.offset.
          buffer.position(info.offset);
          buffer.limit(info.offset + info.size);

          if (getH264ByteBuffer(exporter).length < info.size) {
            setH264ByteBuffer(exporter, new byte[info.size]);
          }
          // A separate BufferInfo is stored rather than info itself, so each list entry keeps its
          // own values; the stored offset is the one inside the codec buffer, not a file position.
          BufferInfo bufferInfo = new BufferInfo();
          bufferInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);

          buffer.get(getH264ByteBuffer(exporter), 0, info.size);
          try {
            getH264FileOutputStream(exporter).write(getH264ByteBuffer(exporter), 0, info.size);
            // The entry is appended only after the write succeeds, so a failed write leaves no
            // entry for bytes that were never written.
            getBufferInfos(exporter).add(bufferInfo);
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }

    @Override
    public void onOutputFormat(MediaFormat format) {
      CoverHeaderExporter exporter = CoverHeaderExporter.this;
      if (getFileListener(exporter) != null) {
        getFileListener(exporter).onOutputFormat(format);
      }

      Log.i(TAG, "video OnOutputFormat");
    }

    @Override
    public void onFail() {
    }

    @Override
    public void onFinish() {
    }

  };

  /**
   * Only valid between a successful start and stop, because mH264Provider is created in start and
   * cleared in stop.
   */
  public Canvas lockCanvas() {
    return mH264Provider.lockCanvas();
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public boolean start() {

    if (mH264FilePath == null) {
      Log.e(TAG, "h264 File Path is null");
      return false;
    }
    // If opening fails, the provider is not started and start reports failure.
    try {
        // The stream must exist before the provider starts, since output can arrive as soon as the
        // provider runs.
        mH264FileOutputStream = new BufferedOutputStream(new FileOutputStream(mH264FilePath));

    } catch (FileNotFoundException e1) {
      e1.printStackTrace();
      return false;
    }
    Log.i(TAG, "H264Provider 000");
    mH264Provider = new FastH264Provider(mWidth, mHeight, mFrameRate, mBaseTimeUs, mVideoListener);
    mH264Provider.start();
    Log.i(TAG, "H264Provider start succ");
    return true;
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public boolean stop() {
    Log.i(TAG, "stop H264Provider");
    if (mH264Provider != null) {
      mH264Provider.stop();
      mH264Provider = null;
    }
    if (mH264FileOutputStream != null) {
      try {
        mH264FileOutputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    Log.i(TAG, "stop H264Provider succ");
    return true;
  }

  public void unlockCanvasAndPost(Canvas canvas) {
    mH264Provider.unlockCanvasAndPost(canvas);
  }

  /**
   * Static accessors let the anonymous listener reach the exporter's state.
   */
  public static byte[] getH264ByteBuffer(CoverHeaderExporter exporter) {
    return exporter.mH264ByteBuffer;
  }

  public static void setH264ByteBuffer(CoverHeaderExporter exporter, byte[] H264ByteBuffer) {
    exporter.mH264ByteBuffer = H264ByteBuffer;
  }

  public static BufferedOutputStream getH264FileOutputStream(CoverHeaderExporter exporter) {
    return exporter.mH264FileOutputStream;
  }

  public static List<BufferInfo> getBufferInfos(CoverHeaderExporter exporter) {
    return exporter.mBufferInfos;
  }

  public static IFileExporterListener getFileListener(CoverHeaderExporter exporter) {
    return exporter.mFileListener;
  }

}
