/*
 * Encodes PCM audio into AAC with a MediaCodec encoder on its own thread. run() configures the
 * codec from the values given to setAudioParams, then loops: it pulls a PCM array from the
 * listener, copies it into codec input buffers, and drains every ready output buffer back to the
 * listener. When the listener has no data and reports isFinish, an empty end-of-stream input is
 * queued, and the loop ends once that flag comes out of the codec. The codec is then released, and
 * the listener gets OnCompletion, or onFail if setup or a codec call failed.
 */
package com.garsaza.watermark.renderer.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/*******
 * AAC音频编码器
 */
public class AACEncoder extends AbsMediaCoder implements Runnable {

    private static final String TAG = "MMAACEncoder";

    /**
     * Set by stop() from another thread; volatile so the encode loop sees it on its next pass.
     */
    private volatile boolean mForceStop;
    /**
     * Timestamp in microseconds for the next input, advanced by the play length of each PCM array.
     */
    private long mPresentationTimeUs = 0;
    private MediaCodec mEncoder;
    /**
     * Set when an IllegalStateException ends encode(); run() then reports onFail instead of
     * OnCompletion.
     */
    private boolean mEncodeFailed;

    /**
     * Wait limit for each dequeue call, in microseconds as MediaCodec takes it.
     */
    private static final long TIME_OUT = 5000;

    private int sampleRate;
    private int pcmEncoding;
    private int channelCount;
    private long last;

    public AACEncoder(IMediaCoderListener listener) {
        super(listener);
    }


    private void encode() {
        boolean isInputDone = false;
        mEncodeFailed = false;
        // Runs until stop() sets the flag, the thread is interrupted, the end-of-stream output
        // arrives, or a codec state error breaks out.
        while (!mForceStop && !Thread.currentThread().isInterrupted()) {
            try {
                if (!isInputDone) {
                    byte[] buffer = listener.getRawFrame();

                    //填充数据到编码器中
                    if (buffer == null || buffer.length <= 0) {
                        if (listener.isFinish()) {
                            //告诉编码器编码结束
                            int inputIndex = mEncoder.dequeueInputBuffer(TIME_OUT);
                            // If no input buffer frees up within the timeout, isInputDone stays
                            // false and the next pass tries again after draining output.
                            if (inputIndex >= 0) {
                                isInputDone = true;
                                Log.i(TAG, "AAC encode isFinish");
                                mEncoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                continue;
                            }
                        } else {
                            try {
                                // The producer is still running but has no data: wait 10 ms and
                                // poll again. An interrupt here sets the flag again so that the
                                // loop condition exits.
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Thread.currentThread().interrupt();
                            }
                            continue;
                        }
                    }

                    if (buffer != null && buffer.length > 0) {//load audio buffer into the codec
                        int pos = 0;
                        int len = 0;
                        // The copy is capped at five dequeue attempts, and a timed-out dequeue
                        // uses up one attempt without moving pos.
                        int inputRetryCount = 5;
                        do {
                            int inputIndex = mEncoder.dequeueInputBuffer(TIME_OUT);
                            if (inputIndex >= 0) {
                                ByteBuffer inputBuffer = mEncoder.getInputBuffer(inputIndex);
                                inputBuffer.clear();

                                // len holds the size of the previous chunk (zero on the first
                                // pass), so pos moves past what was already queued. Example: a
                                // 30000-byte array with 20480-byte input buffers goes in as 20480,
                                // then 9520 bytes.
                                pos += len;
                                if (buffer.length - pos <= inputBuffer.remaining()) {
                                    len = buffer.length - pos;
                                } else {
                                    len = inputBuffer.remaining();
                                }
                                inputBuffer.put(buffer, pos, len);
                                mEncoder.queueInputBuffer(inputIndex, 0, len, mPresentationTimeUs, 0);

                            }
                        } while ((pos + len) < buffer.length && --inputRetryCount > 0);

                        // Byte count divided by bytes per second, with pcmEncoding taken as bytes
                        // per sample. Example: 4096 bytes at 44100 Hz, 2 bytes, 2 channels gives
                        // 4096e6 / 176400 ≈ 23219.9, and the compound assignment truncates that to
                        // add 23219 µs.
                        mPresentationTimeUs += ((buffer.length * 1000000f) / (sampleRate * pcmEncoding * channelCount));
                    }

                }

                {//read encode audio buffer from codec
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    int index = mEncoder.dequeueOutputBuffer(info, TIME_OUT);
                    if (index >= 0) {
                        if (last == 0) {
                            last = System.currentTimeMillis();
                        }
                        last = System.currentTimeMillis();

                        // Every output buffer that is ready is drained before the loop goes back
                        // to feeding input.
                        while (index >= 0) {
                            ByteBuffer outputBuffer = mEncoder.getOutputBuffer(index);
                            try {
                                listener.onOutputBuffer(outputBuffer, info);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            } finally {
                                // Returning the buffer in finally frees the codec's output slot
                                // even when the listener is interrupted.
                                mEncoder.releaseOutputBuffer(index, false);
                            }
                            index = mEncoder.dequeueOutputBuffer(info, TIME_OUT);

                        }
                    } else {
                        switch (index) {
                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                break;
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                Log.d(TAG, "readOutputData: " + mEncoder.getOutputFormat());
                                IMediaCoderListener encoderListener = listener;
                                if (encoderListener != null) {
                                    encoderListener.onFormatOutput(mEncoder.getOutputFormat());
                                }
                                break;
                        }
                    }
                    // Ends the loop once the drained output carries the end-of-stream flag queued
                    // earlier.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        //读取到录音结束
                        Log.d(TAG, "encode OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                        break;
                    }

                }
            } catch (IllegalStateException e) {
                // A codec state error is logged and ends encoding as a failure.
                e.printStackTrace();
                mEncodeFailed = true;
                break;
            }
        }

    }

    /**
     * stop() throws if the codec never started or has failed; catching that still lets release()
     * free the codec.
     */
    private void release() {
        if (mEncoder != null) {
            try {
                mEncoder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mEncoder.release();
            mEncoder = null;
        }
        mPresentationTimeUs = 0;

    }

    /**
     * setAudioParams must run first, because the format is built from sampleRate, channelCount and
     * pcmEncoding. Bit rate is 96000 bit/s with the AAC LC profile.
     */
    public final void initEncoder() throws IOException {
        mPresentationTimeUs = 0;

        mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
        format.setInteger("pcm-encoding", pcmEncoding);


        // 从录音中读取到的最大字节数。
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 20480);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

        Log.i(TAG, " New  " + format.toString());

        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoder.start();
    }


    @Override
    public void run() {
        boolean init = false;
        try {
            // An IOException from creating or configuring the codec leaves init false, so encode()
            // is skipped and onFail is reported.
            initEncoder();
            init = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        IMediaCoderListener encoderListener = listener;
        if (init && encoderListener != null) {
            encode();
        }

        //释放资源
        release();

        if (encoderListener != null) {
            // A forced stop or an interrupt also ends here with mEncodeFailed false and reports
            // OnCompletion.
            if (init && !mEncodeFailed) {
                encoderListener.OnCompletion();
            } else {
                encoderListener.onFail(0, "AAC encode fail");
            }
        }
    }

    /**
     * initEncoder() and the timestamp formula both read these, so they must be set before the
     * thread runs.
     */
    public void setAudioParams(int sampleRate, int pcmEncoding, int channelCount) {
        this.sampleRate = sampleRate;
        this.pcmEncoding = pcmEncoding;
        this.channelCount = channelCount;

    }

    /**
     * Only sets the flag and does not wait for the thread. The encode loop notices it on its next
     * pass, and run() then releases the codec and reports completion.
     */
    public void stop() {
        mPresentationTimeUs = 0;
        mForceStop = true;
    }
}
