/*
 * Bridges player callbacks to the activity's UI. onPrepared hides the choose-video placeholder on
 * the UI thread. Progress and end events are posted to the frame strip as ProgressScrollTask and
 * EndScrollTask.
 */
package com.garsaza.watermark.tools.addMark;

import android.view.View;

import com.garsaza.watermark.tools.video.EXVideoPlayer;

class VideoPlayListener implements EXVideoPlayer.PlayListener {
    public final AddMarkActivity activity;

    public VideoPlayListener(final AddMarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared() {
        activity.runOnUiThread(() -> {
            AddMarkActivity.getChoiceVideoView(activity).setVisibility(View.GONE);
        });
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(int progress) {
        // The strip is fetched without a null check, unlike inside the posted tasks, so it must be
        // bound before playback reports progress.
        AddMarkActivity.getFrameViewLayout(activity).post(new ProgressScrollTask(this, progress));
    }

    @Override
    public void onEnd() {
        AddMarkActivity.getFrameViewLayout(activity).post(new EndScrollTask(this));
    }
}
