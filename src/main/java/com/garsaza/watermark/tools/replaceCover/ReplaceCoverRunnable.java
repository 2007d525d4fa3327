package com.garsaza.watermark.tools.replaceCover;

import com.garsaza.watermark.system.EXMediaPlayer;

/** Runs the player callback selected by {@code index}. */
public final class ReplaceCoverRunnable implements Runnable {
    public final int index;
    public final EXMediaPlayer.PlayListener owner;

    public ReplaceCoverRunnable(EXMediaPlayer.PlayListener owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Only index 0 reports the player's init, and every other value, including negatives,
        // reports it prepared.
        switch(this.index) {
            case 0: {
                this.owner.onInit();
                return;
            }
            default: {
                this.owner.onPrepared();
            }
        }
    }
}
