package com.garsaza.watermark.player.audio;

import android.view.View;

/**
 * One listener class serves several AudioPlayerActivity buttons. Type 0 is cancel, 1 play, 2
 * delete, 3 rename, and any other value share.
 */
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
        switch (this.type) {
            case 0:
                AudioPlayerActivity.dispatchCancelClick(this.activity, view);
                break;
            case 1:
                AudioPlayerActivity.dispatchPlayClick(this.activity, view);
                break;
            case 2:
                AudioPlayerActivity.dispatchDeleteClick(this.activity, view);
                break;
            case 3:
                AudioPlayerActivity.dispatchRenameClick(this.activity, view);
                break;
            default:
                AudioPlayerActivity.dispatchShareClick(this.activity, view);
                break;
        }
    }
}
