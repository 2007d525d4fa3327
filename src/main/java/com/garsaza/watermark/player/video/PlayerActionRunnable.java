/*
 * Runs one VideoPlayerActivity handler when posted to a thread, with the integer action fixed at
 * construction picking which one.
 */
package com.garsaza.watermark.player.video;

/**
 * Runs one of the UI actions of VideoPlayerActivity, chosen by {@code action}.
 */
public final class PlayerActionRunnable implements Runnable {
    public final int action;
    public final VideoPlayerActivity activity;

    public PlayerActionRunnable(int action, VideoPlayerActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Codes 0, 1 and 2 select the play UI, pause UI and layout handlers; any other code,
        // negatives included, falls to the exit handler.
        switch (action) {
            case 0: VideoPlayerActivity.callHandlePlayUi(activity); break;
            case 1: VideoPlayerActivity.callHandlePauseUi(activity); break;
            case 2: VideoPlayerActivity.callHandleLayout(activity); break;
            default: VideoPlayerActivity.callHandleExit(activity); break;
        }
    }
}
