/*
 * Runs on the UI thread after playback ends. It pauses through the activity, which clears the
 * playing flag and stops the progress timer, then moves the seek bar back to zero.
 */
package com.garsaza.watermark.player.video;

class CompletionRunnable implements Runnable {
    private final CompletionListener listener;

    public CompletionRunnable(CompletionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        VideoPlayerActivity.callPauseVideo(listener.activity);
        if (null != VideoPlayerActivity.getProgressSeekBar(listener.activity)) {
            // setProgress passes fromUser as false, so the seek bar listener only resets
            // currentTime and the time label and does not seek the player.
            VideoPlayerActivity.getProgressSeekBar(listener.activity).setProgress(0);
        }
    }
}
