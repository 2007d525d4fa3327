package com.garsaza.watermark.tools.audioExtract;

/**
 * Hands a result to the extract listener when run. Id 0 reports completion and any other id reports
 * path as the error message, so a new handler needs its own case.
 */
public final class ActivityStringRunnable implements Runnable {
    public final int actionId;
    public final AudioExtractUtil.IExtractListener owner;
    public final String path;

    public ActivityStringRunnable(AudioExtractUtil.IExtractListener owner, String path, int actionId) {
        this.actionId = actionId;
        this.owner = owner;
        this.path = path;
    }

    @Override
    public final void run() {
        int actionId = this.actionId;
        String path = this.path;
        AudioExtractUtil.IExtractListener owner = this.owner;
        switch (actionId) {
            case 0:
                owner.onComplete();
                return;
            default:
                owner.onError(path);
                return;
        }
    }
}
