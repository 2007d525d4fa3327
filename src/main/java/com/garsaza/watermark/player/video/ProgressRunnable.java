package com.garsaza.watermark.player.video;

/**
 * Moves the preview seek bar to the reported playback progress.
 */
class ProgressRunnable implements Runnable {
    public final PreviewPlayListener listener;
    public final int progress;

    public ProgressRunnable(PreviewPlayListener listener, int progress) {
        this.listener = listener;
        this.progress = progress;
    }

    /**
     * Posted on the seek bar, so this runs on the UI thread. The null check covers a bar that was
     * never bound.
     */
    @Override
    public void run() {
        if (VideoPreviewActivity.getProgressSeekBar(listener.activity) != null) VideoPreviewActivity.getProgressSeekBar(listener.activity).setProgress(progress);
    }
}
