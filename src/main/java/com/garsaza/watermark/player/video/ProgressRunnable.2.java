package com.garsaza.watermark.player.video;

/**
 * Sets the seek bar to a captured position in ms. onProgressChanged then sees fromUser false and
 * updates only the time label.
 */
class ProgressRunnable implements Runnable {
    private final ProgressTimer timer;
    private final int progress;

    public ProgressRunnable(ProgressTimer timer, int progress) {
        this.timer = timer;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (null != VideoPlayerActivity.getProgressSeekBar(timer.activity)) {
            VideoPlayerActivity.getProgressSeekBar(timer.activity).setProgress(progress);
        }
    }
}
