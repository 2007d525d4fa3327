package com.garsaza.watermark.renderer.video.module;

import android.view.Surface;

/**
 * Decodes video frames on demand into the surfaces of a Consumer. Times are in microseconds
 * except getDuration, which is in milliseconds.
 */
public abstract class Producer {

    public interface ProducerListener {
        /**
         * The decoder is set up (or failed to be); seekTo can be used from now on.
         */
        void onEnvInitialized(Producer producer);

        /**
         * A requested frame will not reach the consumer, e.g. it was already shown or the stream
         * ended before it.
         */
        void onImageUpdate(boolean preferFast);
    }

    private ProducerListener mListener;

    public void setProducerListener(ProducerListener listener) {
        mListener = listener;
    }

    protected void envInitialized() {
        if (mListener != null) {
            mListener.onEnvInitialized(this);
        }
    }

    protected void imageUpdate(boolean preferFast) {
        if (mListener != null) {
            mListener.onImageUpdate(preferFast);
        }
    }

    /**
     * Hands over the surfaces decoded frames are rendered into, and starts the decoder setup.
     */
    public abstract void configure(Surface[] surfaces);

    public abstract long getDuration();

    /**
     * The frame time following the frame at time.
     */
    public abstract long getNextValidTimeUs(long time);

    /**
     * The last time seekTo accepts.
     */
    public abstract long getValidDuration();

    /**
     * The time of the frame shown at time; with isExact, of the key frame at or before it.
     */
    public abstract long getValidTimeUs(long time, boolean isExact);

    public abstract void release();

    /**
     * Asks for the frame at time; false when it can't be served.
     */
    public abstract boolean seekTo(long time);
}
