/*
 * Re-encodes a video file's video track to a given size and frame rate and writes it, with the
 * original audio samples, into an MP4 at dstPath. converter() creates the Mp4Packer and an
 * AudioPacker, which registers the audio track, then posts encoder setup to a private
 * HandlerThread. Setup, decode steps and the finish and failure handling all run on that thread,
 * driven by the message codes. Encoder and decoder callbacks move the work forward. Once the
 * encoder is ready, the decoder is started on its input surface. The first output format adds the
 * video track, starts the packer and copies the audio on a single-thread executor. The end of
 * decoding calls encoder.pollEnd(), and the encoder's finish or any failure tears everything down,
 * wait up to 10 s for the audio copy and quits the thread.
 */
package com.garsaza.watermark.renderer.video.converter;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

import com.garsaza.watermark.renderer.media.Mp4Packer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Re-encodes a video into an MP4 file with the given size and frame rate.
 */
public class Mp4Converter{

    @SuppressWarnings("unused")
    private static final String TAG = "Mp4Converter";

    private VideoDecoder decoder;
    private VideoEncoder encoder;
    private Mp4Packer packer;
    private AudioPacker audioPacker;

    private CoderListener coderListener;

    private ConverterListener converterListener;

    private String srcPath;
    private String dstPath;

    private int dstWidth;
    private int dstHeight;
    private int frameRate;
    private int scaleType;

    private long start;
    private long end;
    private long duration;

    /**
     * Runs the audio copy away from the handler thread, so audio is written while video is still
     * being encoded. release() and doFail() shut it down.
     */
    private ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Starts at -1, so a first progress of 0 is still reported.
     */
    private int lastProgress = -1;

    /**
     * Set from an encoder callback and read on the handler thread in doFail(); once true, the
     * executor task releases audioPacker itself.
     */
    private volatile boolean audioSubmitted = false;

    private HandlerThread mHandlerThread;
    private Handler mHandler;

    public Mp4Converter(String filename, ConverterListener listener) {
        srcPath = filename;
        converterListener = listener;
        mHandlerThread = new HandlerThread("Mp4Converter thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), mHandlerCallback);
    }

    private static final int MSG_INIT_ENC = 0x1001;
    private static final int MSG_INIT_DEC = 0x1002;
    private static final int MSG_DEC_READY = 0x1003;
    private static final int MSG_ENC_FINISH = 0x1004;
    private static final int MSG_ENC_FAIL = 0x1005;
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_INIT_DEC:
                    initDecoderImp();
                    break;
                case MSG_INIT_ENC:
                    initEncoderImp();
                    break;
                case MSG_DEC_READY:
                    decoder.process();
                    break;
                case MSG_ENC_FINISH:
                    release();
                    break;
                case MSG_ENC_FAIL:
                    doFail();
                    break;
            }
            return false;
        }
    };

    /**
     * Called from onEnvInitialized, so the decoder is built only once the encoder exists and can
     * supply its input surface.
     */
    private void initDecoder() {
        mHandler.sendEmptyMessage(MSG_INIT_DEC);
    }

    private void initDecoderImp() {
        decoder = new VideoDecoder(srcPath, start, end, coderListener);
        try {
            decoder.start(encoder.getInputSurface(), frameRate);
            // Converts the millisecond window to microseconds for progress: start 0 and end 12000
            // give 12,000,000.
            duration = (end - start) * 1000;
        } catch (IOException e) {
            e.printStackTrace();
            // A decoder open failure takes the same teardown path as an encoder failure.
            mHandler.sendEmptyMessage(MSG_ENC_FAIL);
        }
    }

    private void initEncoder() {
        mHandler.sendEmptyMessage(MSG_INIT_ENC);
    }

    private void initEncoderImp() {
        encoder = new VideoEncoder(dstWidth, dstHeight, frameRate, coderListener);
        encoder.start();
    }

    private void release() {
        mSingleThreadExecutor.shutdown();
        try {
            // Waits up to 10 seconds for the audio copy, so its writes finish before the packer
            // stops.
            mSingleThreadExecutor.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        packer.stop();

        if (decoder != null) {
            decoder.release();
            decoder = null;
        }

        if (encoder != null) {
            encoder.stop();
            encoder = null;
        }

        converterListener.onConverterFinish();

        mHandlerThread.quitSafely();
    }

    private void doFail() {
        mSingleThreadExecutor.shutdown();
        try {
            mSingleThreadExecutor.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // If the format callback never came, the audio task was never queued, so its extractor is
        // released here instead.
        if (!audioSubmitted) {
            audioPacker.release();
        }
        // Errors from stop() are ignored, because on this path the packer may never have started.
        try {
            packer.stop();
        } catch (Exception ignored) {
        }

        if (decoder != null) {
            decoder.release();
            decoder = null;
        }

        if (encoder != null) {
            encoder.stop();
            encoder = null;
        }
        converterListener.onConverterFail();

        mHandlerThread.quitSafely();
    }

    /**
     * Bridges encoder and decoder callbacks to handler messages. onDecFinish, onOutputFormat and
     * onOutputBuffer do their work directly on the calling thread.
     */
    public class CoderListener implements VideoEncoder.VideoEncoderListener, VideoDecoder.IDecoderListener {


        @Override
        public void onEnvInitialized() {
            initDecoder();
        }

        @Override
        public void onEnvUnInitialized() {
        }

        @Override
        public void onFinish() {
            mHandler.sendEmptyMessage(MSG_ENC_FINISH);
        }

        @Override
        public void onFail() {
            mHandler.sendEmptyMessage(MSG_ENC_FAIL);
        }

        @Override
        public void onSurfaceEmpty() {
            mHandler.sendEmptyMessage(MSG_DEC_READY);
        }

        @Override
        public void onDecFinish() {
            encoder.pollEnd();
        }

        @Override
        public void onDecFail() {
            mHandler.sendEmptyMessage(MSG_ENC_FAIL);
        }

        @Override
        public void onOutputFormat(MediaFormat format) {
            // The audio track was added in AudioPacker's constructor, so both tracks are
            // registered before start(). The audio copy is queued only after start().
            packer.addVideoTrack(format);
            packer.start();
            audioSubmitted = true;
            mSingleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    audioPacker.pack();
                    audioPacker.release();
                }
            });
        }

        @Override
        public void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) throws
                InterruptedException {
            packer.writeVideoData(buffer, bufferInfo);
            if (duration > 0) {
                // Example: a timestamp of 4,500,000 µs with a duration of 12,000,000 gives 37.
                // Values are capped at 100, and only increases reach the listener.
                int progress = (int) (bufferInfo.presentationTimeUs * 100L / duration);
                progress = Math.min(progress, 100);
                if (progress > lastProgress) {
                    lastProgress = progress;

                    converterListener.onProgress(lastProgress);
                }
            }
        }
    }

    @SuppressWarnings("SameParameterValue")
    public boolean converter(String dstPath, int width, int height, int frameRate, long start, long end) {
        this.dstPath = dstPath;
        this.dstWidth = width;
        this.dstHeight = height;
        this.frameRate = frameRate;
        this.start = start;
        this.end = end;
        try {
            packer = new Mp4Packer(dstPath);
        } catch (IllegalStateException e) {
            converterListener.onConverterFail();
            mHandlerThread.quitSafely();
            return false;
        }
        audioPacker = new AudioPacker(srcPath, start, end, this.packer);

        coderListener = new CoderListener();
        // Encoder setup is asynchronous, so onStart fires before the encoder exists.
        initEncoder();

        converterListener.onStart();

        return true;
    }

    /**
     * onConverterFinish and onConverterFail come from the handler thread, except for the early
     * failure in converter(). onStart comes from the caller's thread.
     */
    public interface ConverterListener {

        void onStart();

        void onConverterFail();

        void onConverterFinish();

        void onProgress(int lastProgress);
    }
}
