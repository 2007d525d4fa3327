/*
 * Base for coders run on a worker thread. It holds the IMediaCoderListener through which a coder
 * pulls input, hands over output and reports completion or failure. A null listener is replaced
 * with InnerIMediaCoderListener, so subclasses can call listener without null checks.
 */
package com.garsaza.watermark.renderer.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**************
 * 基础编解码器（异步）
 *************/
public abstract class AbsMediaCoder {

    public final IMediaCoderListener listener;

    public AbsMediaCoder(IMediaCoderListener listener) {
        this.listener = (listener != null ? listener : new InnerIMediaCoderListener());
    }

    private static final String TAG = "AbsMediaCoder";

    /**
     * Coders that are started and stopped by their owner override these; the others start on
     * their own thread.
     */
    public boolean start() {
        return false;
    }

    public void stop() {
    }

    /**
     * Every callback does nothing; isFinish() answers false and getRawFrame() returns null, so a
     * coder using it sees no data and no end of input.
     */
    public class InnerIMediaCoderListener implements IMediaCoderListener {

        @Override
        public void onFormatOutput(MediaFormat mediaFormat) {
        }

        @Override
        public boolean isFinish() {
            return false;
        }

        @Override
        public void onFail(int result, String msg) {

        }

        @Override
        public void OnCompletion() {

        }

        @Override
        public void getRawFrame(ByteBuffer buffer, DataInfo dataInfo) {

        }

        @Override
        public void putFrame(byte[] buffer) {
        }

        @Override
        public byte[] getRawFrame() {
            return null;
        }

        @Override
        public void onOutputBuffer(ByteBuffer outputBuffer, MediaCodec.BufferInfo info) {
        }

        @Override
        public void onProgress(long current, long total) {
        }

        @Override
        public void onStart() {
        }

    }
}
