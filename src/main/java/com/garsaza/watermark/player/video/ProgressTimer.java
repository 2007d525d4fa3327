/*
 * Periodic timer that reads the playback position while the activity's player is playing and hands
 * it to a ProgressRunnable posted on the seek bar. If the player has been released, or the timer
 * finishes, it stops itself through the activity, which cancels it and drops the reference.
 */
package com.garsaza.watermark.player.video;

import com.garsaza.watermark.tools.clipVideoDuration.AutoTimer;

class ProgressTimer extends AutoTimer {
    final VideoPlayerActivity activity;

    public ProgressTimer(VideoPlayerActivity activity) {
        super(50);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (null != VideoPlayerActivity.getMediaPlayer(activity)) {
            int currentPosition = VideoPlayerActivity.getMediaPlayer(activity).getCurrentPosition();
            // A tick while paused posts nothing, so the seek bar keeps the last posted position.
            if (null == VideoPlayerActivity.getMediaPlayer(activity) || !VideoPlayerActivity.getMediaPlayer(activity).isPlaying()) {
                return;
            }
            activity.runOnUiThread(() -> {
                // The destroyed check runs on the UI thread just before the post, so no update is
                // queued for views of a finished activity.
                if (activity.isDestroyed()) {
                    return;
                }
                VideoPlayerActivity.getProgressSeekBar(activity).post(new ProgressRunnable(this, currentPosition));
            });
        } else {
            VideoPlayerActivity.callStopTimer(activity);
        }
    }

    @Override
    public void onFinish() {
        VideoPlayerActivity.callStopTimer(activity);
    }
}
