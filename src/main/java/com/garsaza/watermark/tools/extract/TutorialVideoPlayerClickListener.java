/*
 * Handles two taps on the tutorial player: action code 0 acts as the back button, and any other
 * code toggles playback and then schedules the controller to hide again.
 */
package com.garsaza.watermark.tools.extract;

import android.view.View;

public final class TutorialVideoPlayerClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final TutorialVideoPlayerActivity activity;

    public TutorialVideoPlayerClickListener(TutorialVideoPlayerActivity tutorialVideoPlayerActivity, int action) {
        this.action = action;
        this.activity = tutorialVideoPlayerActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.onBackPressed();
                return;
            default:
                this.activity.togglePlayPause();
                this.activity.scheduleHideController();
                return;
        }
    }
}
