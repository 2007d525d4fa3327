package com.garsaza.watermark.player.video;

/**
 * Pauses the preview and rewinds the seek bar when playback ends.
 */
class EndRunnable implements Runnable {
    public final PreviewPlayListener listener;

    public EndRunnable(PreviewPlayListener listener) {
        this.listener = listener;
    }

    /**
     * Pausing resets the icon and the playing flag, so the next tap starts again. The bar then
     * rewinds to 0.
     */
    @Override
    public void run() {
        VideoPreviewActivity.pauseFromSeekBar(listener.activity);
        if (VideoPreviewActivity.getProgressSeekBar(listener.activity) != null) VideoPreviewActivity.getProgressSeekBar(listener.activity).setProgress(0);
    }
}
