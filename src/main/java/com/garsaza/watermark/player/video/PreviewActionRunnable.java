/*
 * Carries an icon refresh for VideoPreviewActivity, so that pauseVideo and playVideo can hand it
 * to runOnUiThread.
 */
package com.garsaza.watermark.player.video;

/**
 * Refreshes the play/pause icons of VideoPreviewActivity.
 */
public final class PreviewActionRunnable implements Runnable {
    public final int action;
    public final VideoPreviewActivity activity;

    public PreviewActionRunnable(VideoPreviewActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Code 0 shows the playing icons; every other value shows the paused ones.
        switch (action) {
            case 0: VideoPreviewActivity.refreshPlayingIcon(activity); break;
            default: VideoPreviewActivity.refreshPausedIcon(activity); break;
        }
    }
}
