package com.garsaza.watermark.tools.audioExtract;

/**
 * Hands path to an AudioExtractActivity$4 handler when run. Id 0 selects onPathCase0 and any other
 * id selects onPathDefault, so a new handler needs its own case.
 */
public final class ActivityStringRunnable implements Runnable {
    public final int actionId;
    public final AudioExtractActivity$4 owner;
    public final String path;

    public ActivityStringRunnable(AudioExtractActivity$4 owner, String path, int actionId) {
        this.actionId = actionId;
        this.owner = owner;
        this.path = path;
    }

    @Override
    public final void run() {
        int actionId = this.actionId;
        String path = this.path;
        AudioExtractActivity$4 owner = this.owner;
        switch (actionId) {
            case 0:
                AudioExtractActivity$4.onPathCase0(owner, path);
                return;
            default:
                AudioExtractActivity$4.onPathDefault(owner, path);
                return;
        }
    }
}
