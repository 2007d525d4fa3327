package com.garsaza.watermark.player.video;

import android.view.View;

/**
 * Click listener of VideoPlayerActivity; {@code action} selects the handler.
 */
public final class PlayerClickListener implements View.OnClickListener {
    public final int action;
    public final VideoPlayerActivity activity;

    public PlayerClickListener(VideoPlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * Actions 0 to 4 map in order to handleBindClick4 through handleBindClick8. Any other value
     * goes to handleBindClick9, so new actions must be added before the default.
     */
    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: VideoPlayerActivity.callHandleBindClick4(activity, view); break;
            case 1: VideoPlayerActivity.callHandleBindClick5(activity, view); break;
            case 2: VideoPlayerActivity.callHandleBindClick6(activity, view); break;
            case 3: VideoPlayerActivity.callHandleBindClick7(activity, view); break;
            case 4: VideoPlayerActivity.callHandleBindClick8(activity, view); break;
            default: VideoPlayerActivity.callHandleBindClick9(activity, view); break;
        }
    }
}
