package com.garsaza.watermark.tools.replaceCover;

/** Runs the callback task selected by {@code index}. */
public final class ReplaceCoverRunnable implements Runnable {
    public final int index;
    public final ReplaceCoverActivity$3 owner;

    public ReplaceCoverRunnable(ReplaceCoverActivity$3 owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Only index 0 runs relayTask, and every other value, including negatives, runs
        // relayDefaultTask.
        switch(this.index) {
            case 0: {
                ReplaceCoverActivity$3.relayTask(this.owner);
                return;
            }
            default: {
                ReplaceCoverActivity$3.relayDefaultTask(this.owner);
            }
        }
    }
}
