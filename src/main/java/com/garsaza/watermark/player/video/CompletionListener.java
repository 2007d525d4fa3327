/*
 * When playback ends, queues a CompletionRunnable on the progress seek bar, so the reset work runs
 * on that view's UI thread.
 */
package com.garsaza.watermark.player.video;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoPlayerActivity activity;

    public CompletionListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        VideoPlayerActivity.getProgressSeekBar(activity).post(new CompletionRunnable(this));
    }
}
