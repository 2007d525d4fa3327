package com.garsaza.watermark.player.video;

/**
 * Moves the preview seek bar to the reported playback progress.
 * Built from a ProgressTimer, it sets the player's seek bar to a captured position in ms instead.
 * onProgressChanged then sees fromUser false and updates only the time label.
 */
class ProgressRunnable implements Runnable {
    public final PreviewPlayListener listener;
    private final ProgressTimer timer;
    public final int progress;

    public ProgressRunnable(PreviewPlayListener listener, int progress) {
        this.listener = listener;
        this.timer = null;
        this.progress = progress;
    }

    public ProgressRunnable(ProgressTimer timer, int progress) {
        this.listener = null;
        this.timer = timer;
        this.progress = progress;
    }

    /**
     * Posted on the seek bar, so this runs on the UI thread. The null check covers a bar that was
     * never bound.
     */
    @Override
    public void run() {
        if (timer != null) {
            if (null != VideoPlayerActivity.getProgressSeekBar(timer.activity)) {
                VideoPlayerActivity.getProgressSeekBar(timer.activity).setProgress(progress);
            }
            return;
        }
        if (VideoPreviewActivity.getProgressSeekBar(listener.activity) != null) VideoPreviewActivity.getProgressSeekBar(listener.activity).setProgress(progress);
    }
}
