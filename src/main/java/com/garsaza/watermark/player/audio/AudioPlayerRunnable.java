package com.garsaza.watermark.player.audio;

/**
 * Type 0 shows the pause icon, 1 the play icon, and any other value finishes with the delete
 * result. The target is an AudioPlayerActivity; another class throws ClassCastException.
 */
public final class AudioPlayerRunnable implements Runnable {

    public final Object target;
    // Selects which action runs on the target
    public final int type;

    public AudioPlayerRunnable(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                ((AudioPlayerActivity) this.target).setPauseIconImage();
                break;
            case 1:
                ((AudioPlayerActivity) this.target).setPlayIconImage();
                break;
            default:
                ((AudioPlayerActivity) this.target).finishWithEditResult();
                break;
        }
    }
}
