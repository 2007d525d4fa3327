/*
 * Adapts a click on any view into a call on AudioPlayerActivity, passing the clicked view through
 * unchanged. A type index is stored at construction so one listener class can serve several
 * buttons.
 */
package com.garsaza.watermark.player.audio;

import android.view.View;

public final class AudioPlayerClickListener implements View.OnClickListener {
    // Selects which click handler of the activity is called
    public final int type;

    public final AudioPlayerActivity activity;

    public AudioPlayerClickListener(AudioPlayerActivity audioPlayerActivity, int i) {
        this.type = i;
        this.activity = audioPlayerActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Each value of type, 0 to 3 or any other, ends in the same onViewClicked call with the
        // clicked view, so the result does not depend on type.
        switch (this.type) {
            case 0:
                this.activity.onViewClicked(view);
                break;
            case 1:
                this.activity.onViewClicked(view);
                break;
            case 2:
                this.activity.onViewClicked(view);
                break;
            case 3:
                this.activity.onViewClicked(view);
                break;
            default:
                this.activity.onViewClicked(view);
                break;
        }
    }
}
