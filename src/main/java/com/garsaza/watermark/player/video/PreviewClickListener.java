/*
 * One listener class serves the cancel button and both play controls of the preview screen, with
 * bindView giving each instance its own action code.
 */
package com.garsaza.watermark.player.video;

import android.view.View;

/**
 * Click listener of VideoPreviewActivity; {@code action} selects the clicked view.
 */
public final class PreviewClickListener implements View.OnClickListener {
    public final int action;
    public final VideoPreviewActivity activity;

    public PreviewClickListener(VideoPreviewActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Codes 0 and 1 reach the cancel and iv_play handlers; any other value goes to the
        // play-icon handler.
        switch (action) {
            case 0: VideoPreviewActivity.onCancelClick(activity, view); break;
            case 1: VideoPreviewActivity.onIvPlayClick(activity, view); break;
            default: VideoPreviewActivity.onPlayIconClick(activity, view); break;
        }
    }
}
