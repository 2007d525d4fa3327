/*
 * Forwards a click on any view it is attached to into AudioExtractActivity.onViewClicked, passing
 * the clicked view. Each instance stores the activity and an actionId.
 */
package com.garsaza.watermark.tools.audioExtract;

import android.view.View;

public final class ActivityClickListener implements View.OnClickListener {
    public final int actionId;
    public final AudioExtractActivity activity;

    public ActivityClickListener(AudioExtractActivity audioExtractActivity, int actionId) {
        this.actionId = actionId;
        this.activity = audioExtractActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int actionId = this.actionId;
        AudioExtractActivity audioExtractActivity = this.activity;
        // Every actionId, unknown ones included, reaches the same onViewClicked call, so the
        // activity must tell the clicked views apart by the view it is given, not by this id.
        switch (actionId) {
            case 0:
                audioExtractActivity.onViewClicked(view);
                return;
            case 1:
                audioExtractActivity.onViewClicked(view);
                return;
            case 2:
                audioExtractActivity.onViewClicked(view);
                return;
            case 3:
                audioExtractActivity.onViewClicked(view);
                return;
            case 4:
                audioExtractActivity.onViewClicked(view);
                return;
            default:
                audioExtractActivity.onViewClicked(view);
                return;
        }
    }
}
