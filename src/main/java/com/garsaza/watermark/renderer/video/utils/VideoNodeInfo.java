package com.garsaza.watermark.renderer.video.utils;

/**
 * One video sample: its presentation time in microseconds, the same time in the native
 * decoder's own units, and whether it is a key frame.
 */
public class VideoNodeInfo {
    public final long presentationTimeUs;
    public final long softPresentationTimeUs;
    public final boolean keyFrame;

    public VideoNodeInfo(long presentationTimeUs, boolean keyFrame) {
        this(presentationTimeUs, presentationTimeUs, keyFrame);
    }

    public VideoNodeInfo(long presentationTimeUs, long softPresentationTimeUs, boolean keyFrame) {
        this.presentationTimeUs = presentationTimeUs;
        this.softPresentationTimeUs = softPresentationTimeUs;
        this.keyFrame = keyFrame;
    }
}
