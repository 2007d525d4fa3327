/*
 * Defines the callbacks between a codec driver and its client. The client supplies input either as
 * a byte array or by filling a ByteBuffer and describing it in a DataInfo. It receives output
 * through putFrame or onOutputBuffer and signals the end through isFinish. It also inherits the
 * lifecycle and progress callbacks.
 */
package com.garsaza.watermark.renderer.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface IMediaCoderListener extends IProgressListener {
    byte[] getRawFrame();

    boolean isFinish();

    void putFrame(byte[] frame) throws InterruptedException;

    void onOutputBuffer(ByteBuffer bb, MediaCodec.BufferInfo bufferInfo) throws InterruptedException;

    void getRawFrame(ByteBuffer inputBuffer, DataInfo dataInfo);

    /**
     * No-op adapter covering every callback, so subclasses such as the audio player's listener
     * override only what they use; getRawFrame() returns null and isFinish() false.
     */
    class SampleMediaCoderListener implements IMediaCoderListener {

        public void onFormatOutput(MediaFormat mf) {
        }

        public void onProgress(long progress, long max) {
        }

        public void onFail(int code, String msg) {
        }

        public void OnCompletion() {
        }

        public void onStart() {
        }

        public void getRawFrame(ByteBuffer inputBuffer, DataInfo dataInfo) {
        }

        @Override
        public byte[] getRawFrame() {
            return null;
        }

        @Override
        public boolean isFinish() {
            return false;
        }

        @Override
        public void putFrame(byte[] frame) throws InterruptedException {
        }

        @Override
        public void onOutputBuffer(ByteBuffer bb, MediaCodec.BufferInfo bufferInfo) throws InterruptedException {
        }
    }

    /**
     * Describes one input sample: its byte size and its presentation time in microseconds. The
     * player sets size -1 to mark the end of input.
     */
    class DataInfo {
        private int sampleSize;
        private long timeUs;

        public int getSampleSize() {
            return sampleSize;
        }

        public long getTimeUs() {
            return timeUs;
        }

        public void setSampleSize(int sampleSize) {
            this.sampleSize = sampleSize;
        }

        public void setTimeUs(long timeUs) {
            this.timeUs = timeUs;
        }
    }
}
