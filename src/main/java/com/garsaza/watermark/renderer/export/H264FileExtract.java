/*
 * Reads the compressed samples of the first video track in an MP4 file and writes them back to
 * back into an H.264 file. start() must come first: it opens the output, sets the extractor's
 * source, selects the track and records its size. extract() then runs extractSamples on a new
 * thread, which records each sample's BufferInfo and bytes until the track ends. stop() releases
 * the extractor and closes the file. Listener callbacks from extractSamples arrive on that worker
 * thread.
 */
package com.garsaza.watermark.renderer.export;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Copies the video samples of an MP4 file into a raw H.264 file, appending or replacing, on a background thread.
 * Each sample's BufferInfo is recorded with its time shifted by addTimeUs.
 */
public class H264FileExtract {
    private static final String TAG = "H264FileExtract";

    private MediaExtractor mExtractor;
    private BufferedOutputStream mH264FileOutputStream;
    private List<MediaCodec.BufferInfo> mBufferInfos;
    private byte[] mH264ByteBuffer = new byte[0];
    private String mp4Path;
    private String mH264FilePath;
    private IFileExporterListener mFileListener;
    private long mTimeUsAdd;
    private boolean mAppend;
    private int mWidth;
    private int mHeight;

    /**
     * Starts with no time offset and overwrites the output file.
     */
    public H264FileExtract(String mp4Path, List<MediaCodec.BufferInfo> bufferInfos, String outputPath, IFileExporterListener listener) {
        this(mp4Path, bufferInfos, outputPath, 0, false, listener);
    }

    public H264FileExtract(String mp4Path, List<MediaCodec.BufferInfo> bufferInfos, String outputPath, long addTimeUs, boolean append, IFileExporterListener listener) {
        this.mp4Path = mp4Path;
        Log.i(TAG, "H264FileExtract mp4Path = " + mp4Path);
        mBufferInfos = bufferInfos;
        mH264FilePath = outputPath;
        mTimeUsAdd = addTimeUs;
        mAppend = append;
        mFileListener = listener;

        mExtractor = new MediaExtractor();
    }

    /**
     * Needs a successful start() first: it selects the track, sets mWidth and mHeight, and opens
     * the stream. onFinish is called however the loop ends, including on interrupt; a failed write calls onFail instead.
     */
    void extractSamples() {
        // Capacity is width times height times four bytes; for example, 1280 by 720 gives
        // 3,686,400.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(mWidth * mHeight * 4);
        int sampleSize;
        // The loop ends on interrupt, when readSampleData returns -1 at the end of the track, or
        // when a sample of four bytes or fewer is read.
        while (!Thread.currentThread().isInterrupted() && (sampleSize = mExtractor.readSampleData(byteBuf, 0)) > 4) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            info.size = sampleSize;
            info.offset = 0;
            // With a sample time of 33,333 and an mTimeUsAdd of 2,000,000, the recorded time is
            // 2,033,333.
            info.presentationTimeUs = mExtractor.getSampleTime() + mTimeUsAdd;
            info.flags = mExtractor.getSampleFlags();

            mBufferInfos.add(info);

            if (mH264ByteBuffer.length < info.size) {
                mH264ByteBuffer = new byte[info.size];
            }

            byteBuf.get(mH264ByteBuffer, 0, info.size);
            // clear() resets position and limit so the next read starts at zero with the full
            // capacity.
            byteBuf.clear();

            try {
                // 将缓冲区数据写入到文件
                mH264FileOutputStream.write(mH264ByteBuffer, 0, info.size);
            } catch (IOException e) {
                e.printStackTrace();
                mFileListener.onFail(e.getMessage());
                return;
            }

            // advance() moves to the next sample; without it the same sample would be read again
            // on each pass.
            mExtractor.advance();
        }
        mFileListener.onFinish();
    }

    /**
     * Returns at once; completion or failure is reported only through the listener.
     */
    public void extract() {
        new Thread(this::extractSamples).start();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean start() {
        try {
            // Opened in append mode when mAppend is set, so an existing file is extended; otherwise it is replaced.
            mH264FileOutputStream = new BufferedOutputStream(new FileOutputStream(mH264FilePath, mAppend));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mFileListener.onFail(e.getMessage());
            return false;
        }

        Log.i(TAG, "start 000");
        try {
            mExtractor.setDataSource(mp4Path);
            // Only the first track whose MIME type starts with "video/" is selected; if none does,
            // start still returns true with no track selected, and onOutputFormat is not called.
            for (int t = 0; t < mExtractor.getTrackCount(); t++) {
                MediaFormat format = mExtractor.getTrackFormat(t);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    mExtractor.selectTrack(t);
                    mWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    mHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    int rotationDegrees;
                    try {
                        // getInteger throws when the key is absent, so the rotation falls back to
                        // 0; the value is only logged.
                        rotationDegrees = format.getInteger("rotation-degrees");
                    } catch (Exception e) {
                        rotationDegrees = 0;
                    }
                    Log.i(TAG, "rotationDegrees = " + rotationDegrees);
                    mFileListener.onOutputFormat(format);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            mFileListener.onFail(e.getMessage());
            return false;
        }

        Log.i(TAG, "start succ");
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean stop() {
        Log.i(TAG, "stop H264Provider");
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }

        // Closing the buffered stream writes out any bytes still held in its buffer.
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
}
