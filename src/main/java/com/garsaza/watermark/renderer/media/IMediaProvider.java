/*
 * Contract for a frame source that is started, read frame by frame, polled for its end and
 * stopped.
 */
package com.garsaza.watermark.renderer.media;

public interface IMediaProvider {
    boolean start();

    void stop();

    byte[] getFrame();

    boolean isFinish();
}
