package com.garsaza.watermark.renderer.video.videodrawable;

/**
 * Keying out one colour of a drawn frame (matting) and reading the frame back for it.
 */
public interface IMattingInterface {

    /**
     * While matting is on, every draw renders the last frame again instead of a new one.
     */
    void setMatting(boolean matting);

    /**
     * The unfiltered frame as shown, cropped to the source bounds.
     */
    BitmapInfo getDisplayBitmapInfo();

    /**
     * Pixels whose colour is within threshold of filterArgb become transparent.
     */
    void setFilter2I(int filterArgb, int threshold);
}
