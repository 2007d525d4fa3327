/*
 * Writes raw AAC and H.264 samples, stored back to back in files, into an MP4 through one
 * Mp4Packer that owns the output path. setFormat stores the audio and video formats. start
 * registers a track for each non-null format and starts the packer. The joint methods then read
 * each sample's bytes in list order and hand them to the packer with their BufferInfo, and stop
 * closes the packer. Each joint method reads its file from the start, so the BufferInfo list must
 * follow the file's sample order and sizes.
 */
package com.garsaza.watermark.renderer.export;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.garsaza.watermark.renderer.media.Mp4Packer;
import com.garsaza.watermark.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class Mp4FileJoint {

    private static final String TAG = "Mp4FileJoint";

    private Mp4Packer mMp4Packer;
    private MediaFormat mVMediaFormat, mAMediaFormat;

    public Mp4FileJoint(String outputPath) {
        mMp4Packer = new Mp4Packer(outputPath);
    }

    /**
     * Reads the AAC file one sample per BufferInfo and writes each sample as audio. A missing file
     * returns without writing, and I/O errors are printed, not thrown.
     */
    public void jointAAC(List<MediaCodec.BufferInfo> bufferInfos, String aacFile) {
        if (!FileUtils.isFileExists(aacFile)) {
            return;
        }

        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(aacFile));
            // Starts empty and grows only when a sample is larger than any seen so far; for sizes
            // 100, 80 and 300 it allocates at 100, reuses the array for 80, and reallocates at
            // 300.
            byte[] bytes = new byte[0];
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
            for (MediaCodec.BufferInfo bufferInfo : bufferInfos) {
                if (bytes.length < bufferInfo.size) {
                    bytes = new byte[bufferInfo.size];
                    byteBuffer = ByteBuffer.wrap(bytes);
                }

                // Reads into offset 0 of the array, and bufferInfo.offset plays no part in the
                // file read. A short count, or -1 at end of file, stops the loop, so later samples
                // are not written.
                int ret = bufferedInputStream.read(bytes, 0, bufferInfo.size);
                if (ret != bufferInfo.size) {
                    Log.e(TAG, "jointAAC error read bufferInfo.size = " + bufferInfo.size + " ret = " + ret);
                    break;
                }

                // Position 0 and limit size expose only this sample's bytes, since the reused
                // array may still hold a longer earlier sample past the limit.
                byteBuffer.position(0);
                byteBuffer.limit(bufferInfo.size);

                mMp4Packer.writeAudioData(byteBuffer, bufferInfo);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream on every path, including after a short read or an exception.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Same sequential read as jointAAC, but each sample goes to the video track.
     */
    public void jointH264(List<MediaCodec.BufferInfo> bufferInfos, String h264File) {
        if (!FileUtils.isFileExists(h264File)) {
            return;
        }

        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(h264File));
            byte[] bytes = new byte[0];
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
            for (MediaCodec.BufferInfo bufferInfo : bufferInfos) {
                if (bytes.length < bufferInfo.size) {
                    bytes = new byte[bufferInfo.size];
                    byteBuffer = ByteBuffer.wrap(bytes);
                }

                int ret = bufferedInputStream.read(bytes, 0, bufferInfo.size);
                if (ret != bufferInfo.size) {
                    Log.e(TAG, "jointH264 error read bufferInfo.size = " + bufferInfo.size + " ret = " + ret);
                    break;
                }

                byteBuffer.position(0);
                byteBuffer.limit(bufferInfo.size);

                mMp4Packer.writeVideoData(byteBuffer, bufferInfo);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Either format may be null, and start then adds no track for it; this must run before start
     * for the tracks to be registered.
     */
    public void setFormat(MediaFormat aMediaFormat, MediaFormat vMediaFormat) {
        this.mAMediaFormat = aMediaFormat;
        this.mVMediaFormat = vMediaFormat;
    }

    /**
     * Adds the audio track before the video track, then starts the packer. Any exception is
     * printed and swallowed, so callers get no signal that start failed.
     */
    public void start() {
        try {
            if (mAMediaFormat != null) {
                mMp4Packer.addAudioTrack(mAMediaFormat);
            }
            if (mVMediaFormat != null) {
                mMp4Packer.addVideoTrack(mVMediaFormat);
            }
            mMp4Packer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (mMp4Packer != null) {
            mMp4Packer.stop();
        }
    }


    /**
     * Builds a key-frame BufferInfo at time 0 sized to coverData. It then writes every sample of
     * h264File listed in bufferInfos as video.
     */
    public void jointH264(List<MediaCodec.BufferInfo> bufferInfos, String h264File, byte[] coverData) {
        // A missing h264 file returns before coverData is touched; past this point a null
        // coverData throws NullPointerException.
        if (!FileUtils.isFileExists(h264File)) {
            return;
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(coverData);
        // Logs at most the first 100 bytes of coverData as unsigned values, one per line.
        for (int i = 0; i < Math.min(100, coverData.length); i++) {
            Log.i(TAG, (coverData[i] & 0xff) + " ");
        }
        MediaCodec.BufferInfo coverBufferInfo = new MediaCodec.BufferInfo();
        coverBufferInfo.size = coverData.length;
        Log.i(TAG, "coverBufferInfo.size = " + coverBufferInfo.size);
        coverBufferInfo.offset = 0;
        coverBufferInfo.presentationTimeUs = 0;
        coverBufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
        byteBuffer.position(0);
        byteBuffer.limit(coverBufferInfo.size);

        Log.i(TAG, "writeVideoData end");

        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(h264File));
            byte[] bytes = new byte[0];
            ByteBuffer byteBuffer1 = ByteBuffer.wrap(bytes);
            // Indexed loop so the first sample can be singled out below; reading, buffer reuse and
            // the stop on a short read match the two-argument jointH264.
            for (int i = 0; i < bufferInfos.size(); i++) {
                MediaCodec.BufferInfo bufferInfo = bufferInfos.get(i);
                if (bytes.length < bufferInfo.size) {
                    bytes = new byte[bufferInfo.size];
                    byteBuffer1 = ByteBuffer.wrap(bytes);
                }

                int ret = bufferedInputStream.read(bytes, 0, bufferInfo.size);
                if (ret != bufferInfo.size) {
                    Log.e(TAG, "jointH264 error read bufferInfo.size = " + bufferInfo.size + " ret = " + ret);
                    break;
                }
                // For the first sample only, logs its first ten bytes as unsigned values.
                if (i == 0) {
                    for (int j = 0; j < 10; j++) {
                        Log.i(TAG, (bytes[j] & 0xff) + " ");
                    }
                }

                byteBuffer1.position(0);
                byteBuffer1.limit(bufferInfo.size);
                Log.i(TAG, "bufferInfo.presentationTimeUs = " + bufferInfo.presentationTimeUs + "size = " + bufferInfo.size);
                mMp4Packer.writeVideoData(byteBuffer1, bufferInfo);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i(TAG, "write end");
    }
}
