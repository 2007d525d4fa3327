/*
 * Runs an Android MediaCodec audio decoder on its own thread, pulling compressed samples from the
 * listener and handing each decoded block back to it as a byte array. run() is the entry point. It
 * reports onStart, then creates and starts the codec from the stored MediaFormat and runs the
 * decode loop. Afterwards it releases the codec and reports OnCompletion or onFail. pause() and
 * resume() may be called from other threads and only flip a flag that the loop polls.
 */
package com.garsaza.watermark.renderer.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 音频解码器
 */
public class AudioDecoder extends AbsMediaCoder implements Runnable {
    private static final String TAG = "AudioDecoder";

    private MediaFormat mMediaFormat;//解码器格式
    private MediaCodec codec;
    private boolean isFinish = false;//解码数据是否写完
    /**
     * Set to System.currentTimeMillis() each time a decoded output buffer is dequeued; stays 0
     * until the first one arrives.
     */
    public long lastOutputTime;//最后一次数据输出时间
    /**
     * Both flags are volatile so that writes made on another thread are seen by the decode loop on
     * its next pass.
     */
    private volatile boolean mForceStop;
    private volatile boolean mPause;

    /**
     * MediaCodec dequeue timeouts are in microseconds, so each dequeue waits at most 5 ms.
     */
    private static final long TIME_OUT = 5 * 1000L;

    public AudioDecoder(MediaFormat format, IMediaCoderListener listener) {
        super(listener);
        mMediaFormat = format;
    }

    /**
     * 开始一个新的decode
     *
     * @throws IOException
     */
    public final void startCodec() throws IOException {
        // 创建对应格式的解码器
        codec = MediaCodec.createDecoderByType(mMediaFormat.getString(MediaFormat.KEY_MIME));

        // No surface and no crypto are given, because decoded audio is read from output
        // ByteBuffers rather than rendered; configure must come before start.
        codec.configure(mMediaFormat, null, null, 0);
        codec.start();
        Log.i(TAG, "New decode codec start:" + mMediaFormat.toString());
    }

    public void pause() {
        mPause = true;
    }

    public void resume() {
        mPause = false;
    }

    /**
     * The null check covers the case where createDecoderByType threw and codec was never assigned;
     * nulling it afterwards makes a second call do nothing.
     */
    private void release() {
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
    }

    @Override
    public void run() {
        Log.i(TAG, "decodec run");
        // The listener serves as both the start callback and the final callback, so it is read
        // once here.
        final IProgressListener progressListener = listener;
        if (progressListener != null) {
            progressListener.onStart();
        }

        boolean decodec;

        try {
            startCodec();
            decodec = true;
        } catch (IOException e) {
            e.printStackTrace();
            decodec = false;
        }


        Log.i(TAG, "decodec isPrepare  " + decodec);

        if (decodec) {
            decode();
        }

        // Runs on both paths, so any codec that was created is stopped and released before the
        // final callback.
        release();

        Log.i(TAG, "decodec success");
        if (progressListener != null) {
            if (decodec) {
                progressListener.OnCompletion();
            } else {
                progressListener.onFail(0, null);
            }
        }
        isFinish = true;

    }


    /**
     * Each pass queues at most one input buffer from listener.getRawFrame, then drains every ready
     * output buffer. Decoding ends when an output carries END_OF_STREAM, when putFrame is
     * interrupted, or when the thread is interrupted or force-stopped.
     */
    private void decode() {
        boolean sawInputEOS = false;
        // These are the buffer arrays that the ids returned by dequeueInputBuffer and
        // dequeueOutputBuffer index into.
        ByteBuffer inputBuffers[] = codec.getInputBuffers();//输入缓存区
        ByteBuffer outputBuffers[] = codec.getOutputBuffers();//输出缓存区

        // 音频帧解码信息
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Without a listener there is neither a frame source nor a sink, so the loop is skipped
        // entirely.
        if (listener == null) return;
        Log.i(TAG, "loopDecode   start");
        IMediaCoderListener.DataInfo dataInfo = new IMediaCoderListener.DataInfo();
        while (!mForceStop && !Thread.currentThread().isInterrupted()) {
            // While paused, the loop polls every 10 ms without touching the codec; an interrupt
            // during the sleep ends the loop.
            if (mPause) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                continue;
            }
            if (!sawInputEOS) {
                //音频数据还没有解码完，需要解码一部分
                // 申请一个可用的输入缓存区
                int inputIndex = codec.dequeueInputBuffer(TIME_OUT);
                if (inputIndex >= 0) {
                    // 获得ByteBuffer对象
                    ByteBuffer buffer = inputBuffers[inputIndex];
                    // 读取当前待解码帧数据
                    int sampleSize = 0;
                    long presentationTimeUs = 0;
                    listener.getRawFrame(buffer, dataInfo);
                    sampleSize = dataInfo.getSampleSize();
                    presentationTimeUs = dataInfo.getTimeUs();
                    // A non-positive size, or a listener reporting it is finished, turns this
                    // buffer into an empty END_OF_STREAM marker, after which no more input is
                    // requested.
                    if (sampleSize > 0 && !listener.isFinish()) {
                        //将当前帧送入解码队列
                        codec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0);
                    } else {
                        //没有可解码帧，发送编解码结束信号
                        codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        sawInputEOS = true;
                    }
                }
            } //inputIndex

            boolean loop = true;
            // Drains output until nothing is ready within the timeout; format changes and
            // buffer-array changes are handled and the drain continues.
            while (loop) {
                int outputBufferId = codec.dequeueOutputBuffer(bufferInfo, TIME_OUT);
                switch (outputBufferId) {
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        loop = false;
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        Log.i(TAG, "dequeueOutputBuffer INFO_OUTPUT_FORMAT_CHANGED!");
                        listener.onFormatOutput(codec.getOutputFormat());
                        break;
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        // The codec can replace its output buffers, so the array is fetched again;
                        // otherwise later ids would index the old array.
                        outputBuffers = codec.getOutputBuffers();
                        Log.i(TAG, "dequeueOutputBuffer INFO_OUTPUT_BUFFERS_CHANGED!");
                        break;
                    default:
                        if (lastOutputTime == 0) {
                            lastOutputTime = System.currentTimeMillis();
                        }

                        lastOutputTime = System.currentTimeMillis();
                        // 获得ByteBuffer对象
                        ByteBuffer buffer = outputBuffers[outputBufferId];

                        // 拷贝输出数据
                        byte[] outData = new byte[bufferInfo.size];
                        buffer.get(outData, 0, bufferInfo.size);
                        // 释放输出缓存区
                        codec.releaseOutputBuffer(outputBufferId, false);
                        try {
                            // putFrame may block; if it is interrupted, decoding stops without
                            // waiting for END_OF_STREAM.
                            listener.putFrame(outData);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Log.i(TAG, "loopDecode   end");
                            return;
                        }
                        break;

                }
                //监听解码器处理是否结束
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.i(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                    return;
                }
            }
        }
        Log.i(TAG, "loopDecode   end");
    }
}
