package com.garsaza.watermark.player.audio;

/**
 * Types 0 and 1 cast the target to AudioPlayerActivity, and any other value casts it to
 * AudioPlayerActivity$3. A target of the wrong class throws ClassCastException.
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
                AudioPlayerActivity.showPauseIcon((AudioPlayerActivity) this.target);
                break;
            case 1:
                AudioPlayerActivity.showPlayIcon((AudioPlayerActivity) this.target);
                break;
            default:
                AudioPlayerActivity$3.runDeleteFinish((AudioPlayerActivity$3) this.target);
                break;
        }
    }
}
