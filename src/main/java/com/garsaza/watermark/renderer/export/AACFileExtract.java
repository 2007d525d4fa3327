/*
 * Copies the first audio track of a media file, sample by sample and without decoding, into a raw
 * output file, and appends a BufferInfo for each sample to a caller-owned list. start() opens the
 * output stream, selects the first track whose MIME type starts with "audio/", sizes the direct
 * read buffer and reports the track format to the listener. extract() then runs extractLoop on a
 * new thread, and stop() releases the extractor and closes the stream. The order must be start,
 * then extract, then stop once the loop has ended, because the loop reads the extractor and stream
 * that the other two create and release.
 */
package com.garsaza.watermark.renderer.export;

import android.annotation.SuppressLint;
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

public class AACFileExtract {
    private static final String TAG = "AACFileExtract";

    private IFileExporterListener mFileListener;

    /**
     * Reused copy buffer that grows to the largest sample seen and never shrinks.
     */
    private byte[] mAACByteBuffer = new byte[0];


    private String mp4Path;

    private MediaExtractor mExtractor;

    private List<MediaCodec.BufferInfo> mBufferInfos;
    private ByteBuffer inputBuffer;
    private String mAACFilePath;
    private BufferedOutputStream mAACFileOutputStream;

    /**
     * Microseconds added to every recorded sample time: with 2000000, a sample at 0 is recorded at
     * 2 s. The four-argument constructor passes 0.
     */
    private long mTimeUsAdd;

    public AACFileExtract(String mp4Path, List<MediaCodec.BufferInfo> bufferInfos, String aacFilePath, IFileExporterListener listener){
        this(mp4Path, bufferInfos, aacFilePath, 0, listener);
    }

    public AACFileExtract(String mp4Path, List<MediaCodec.BufferInfo> bufferInfos, String aacFilePath, long timeUsAdd, IFileExporterListener listener) {
        this.mp4Path = mp4Path;
        Log.w(TAG, "AACFileExtract mp4Path = "+mp4Path);
        this.mBufferInfos = bufferInfos;
        this.mAACFilePath = aacFilePath;
        this.mFileListener = listener;
        this.mTimeUsAdd = timeUsAdd;
        mExtractor = new MediaExtractor();
    }

    /**
     * Each pass reads one sample, records its info, copies the bytes out and writes them, then
     * advances. The loop ends at the first read of size 0 or less (end of track) or on
     * interruption, and then reports onFinish. A write error reports onFail and returns without
     * onFinish.
     */
    void extractLoop() {
        while (!Thread.currentThread().isInterrupted()) {
            final int sampleSize = mExtractor.readSampleData(inputBuffer, 0);
            Log.i(TAG, "sampleSize = "+sampleSize);
            if (sampleSize > 0) {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                info.size = sampleSize;
                info.offset = 0;
                info.presentationTimeUs = mExtractor.getSampleTime()+mTimeUsAdd;
                info.flags = mExtractor.getSampleFlags();
                mBufferInfos.add(info);

                if (mAACByteBuffer.length < info.size){
                    mAACByteBuffer = new byte[info.size];
                }
                inputBuffer.get(mAACByteBuffer,0,info.size);
                // The get moved the position past the sample, so clear resets position and limit
                // before the next readSampleData.
                inputBuffer.clear();
                try {
                    mAACFileOutputStream.write(mAACByteBuffer,0,info.size);
                } catch (IOException e) {
                    e.printStackTrace();
                    mFileListener.onFail(e.getMessage());
                    return;
                }

                mExtractor.advance();
            } else {
                break;
            }
        }
        mFileListener.onFinish();
    }

    @SuppressLint("WrongConstant")
    public void extract() {
        // The thread is not kept, so nothing in this class can interrupt it.
        Thread mThread = new Thread(this::extractLoop);
        mThread.start();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean start() {
        try {
            mAACFileOutputStream = new BufferedOutputStream(new FileOutputStream(mAACFilePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mFileListener.onFail(e.getMessage());
            return false;
        }

        Log.i(TAG, "start 000");
        try {
            mExtractor.setDataSource(mp4Path);
            for (int i = 0; i < mExtractor.getTrackCount(); i++) {
                final MediaFormat format = mExtractor.getTrackFormat(i);
                final String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    mExtractor.selectTrack(i);
                    inputBuffer = ByteBuffer.allocateDirect(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 10240);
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
        if (mAACFileOutputStream != null) {
            try {
                mAACFileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "stop AACFileExtract succ");
        return true;
    }

}
