/*
 * Takes EXMediaPlayer callbacks for the preview screen and moves their UI work onto queues.
 * onPrepared goes through runOnUiThread with a PlayerDispatchRunnable of type 1, which calls back
 * into runOnPrepared. End and progress events are posted to the seek bar.
 */
package com.garsaza.watermark.player.video;

import android.view.View;

import com.garsaza.watermark.system.EXMediaPlayer;

/**
 * Player callbacks of VideoPreviewActivity.
 */
class PreviewPlayListener implements EXMediaPlayer.PlayListener {
    public final VideoPreviewActivity activity;

    public PreviewPlayListener(VideoPreviewActivity activity) {
        this.activity = activity;
    }

    public static void runOnPrepared(PreviewPlayListener listener) {
        listener.showPreparedUi();
    }

    @Override
    public void onPrepared() {
        activity.runOnUiThread(new PlayerDispatchRunnable(1, this));
    }

    /**
     * Playback starts here, not in initData: the mask is hidden, then playVideo runs.
     */
    private void showPreparedUi() {
        VideoPreviewActivity.getMaskView(activity).setVisibility(View.GONE);

        VideoPreviewActivity.resumePlayback(activity);
    }

    @Override
    public void onEnd() {
        VideoPreviewActivity.getProgressSeekBar(activity).post(new EndRunnable(this));
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(final int progress) {
        // Once the activity is destroyed, no more progress updates are posted.
        if (activity.isDestroyed()) {
            return;
        }
        VideoPreviewActivity.getProgressSeekBar(activity).post(new ProgressRunnable(this, progress));
    }
}
