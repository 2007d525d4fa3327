package com.garsaza.watermark.player.video;

/**
 * Runs one of the UI actions of VideoPlayerActivity, chosen by {@code action}.
 */
public final class PlayerActionRunnable implements Runnable {
    public final int action;
    public final VideoPlayerActivity activity;

    public PlayerActionRunnable(VideoPlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * Action 0 updates the play UI, 1 the pause UI and 2 the surface layout. Any other value,
     * including negatives, exits the player.
     */
    @Override
    public final void run() {
        switch (action) {
            case 0: VideoPlayerActivity.forwardPlayUi(activity); break;
            case 1: VideoPlayerActivity.forwardPauseUi(activity); break;
            case 2: VideoPlayerActivity.forwardLayoutSurface(activity); break;
            default: VideoPlayerActivity.forwardExit(activity); break;
        }
    }
}
