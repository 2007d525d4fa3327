/*
 * Encodes bitmaps into H.264 and saves the raw stream to a file. start() opens the file and starts
 * an H264Provider that reports through the inner listener, and each writeRawVideo call passes a
 * bitmap to that provider. Every non-empty output buffer that is not codec configuration is
 * appended to the file, while a copy of its BufferInfo goes to the caller's list. stop() stops the
 * provider first, then closes the file.
 */
package com.garsaza.watermark.renderer.export;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.garsaza.watermark.renderer.media.H264Provider;
import com.garsaza.watermark.renderer.media.IProviderListener;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class H264FileExporter {
    private static final String TAG = "H264FileExporter";

    private int mWidth;
    private int mHeight;
    private int mFrameRate;
    private long mBaseTimeUs;

    /**
     * Filled in output order with one entry per successfully written sample; the entries keep the
     * codec's offsets, not file positions.
     */
    private List<MediaCodec.BufferInfo> mBufferInfos;
    private H264Provider mH264Provider;
    private byte[] mH264ByteBuffer = new byte[0];
    private BufferedOutputStream mH264FileOutputStream;
    private String mH264FilePath;
    private IFileExporterListener mFileListener;

    public H264FileExporter(int width, int height, int frameRate, long baseTimeUs, List<MediaCodec.BufferInfo> bufferInfos, String outputPath, IFileExporterListener listener) {
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mBaseTimeUs = baseTimeUs;
        Log.i(TAG, "Mp4Exporter init w = " + mWidth + " h = " + mHeight + " mFrameRate = " + mFrameRate);
        mBufferInfos = bufferInfos;
        mH264FilePath = outputPath;
        mFileListener = listener;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean start() {
        if (mH264FilePath == null) {
            Log.e(TAG, "h264 File Path is null");
            return false;
        }

        try {
            mH264FileOutputStream = new BufferedOutputStream(new FileOutputStream(mH264FilePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        Log.i(TAG, "H264Provider 000");
        mH264Provider = new H264Provider(mWidth, mHeight, mFrameRate, mBaseTimeUs, mVideoListener);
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

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void writeRawVideo(Bitmap bmp) {
        if (mH264Provider != null) {
            mH264Provider.writeBitmapFrame(bmp);
        }
    }

    private IProviderListener mVideoListener = new IProviderListener() {
        @Override
        public void onOutputBuffer(ByteBuffer byteBuf, MediaCodec.BufferInfo info) throws InterruptedException {
            if (mH264FileOutputStream == null) {
                return;
            }
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                return;
            }
            // Empty buffers are skipped, so no zero-size entries reach the list.
            if (info.size == 0) {
                return;
            }

            // Position and limit frame only this sample, so a buffer whose data begins at offset
            // 32 with size 500 yields bytes 32 to 531.
            byteBuf.position(info.offset);
            byteBuf.limit(info.offset + info.size);

            // Reallocating only when a sample is larger keeps one array for all later samples of
            // equal or smaller size.
            if (mH264ByteBuffer.length < info.size) {
                mH264ByteBuffer = new byte[info.size];
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            bufferInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);

            byteBuf.get(mH264ByteBuffer, 0, info.size);

            try {
                // 将缓冲区数据写入到文件
                mH264FileOutputStream.write(mH264ByteBuffer, 0, info.size);
                mBufferInfos.add(bufferInfo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onOutputFormat(MediaFormat format) {
            // The encoder's output format is passed straight on to the listener, if one was given.
            if (mFileListener != null) {
                mFileListener.onOutputFormat(format);
            }
            Log.i(TAG, "video OnOutputFormat");
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onFail() {
        }
    };
}
