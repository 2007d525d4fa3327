package com.garsaza.watermark.tools.audioExtract;

/**
 * Id 0 casts target to AudioExtractActivity$1; every other id casts it to AudioExtractActivity$4.
 * A mismatched id and target type throws ClassCastException.
 */
public final class SwitchRunnable implements Runnable {
    public final int actionId;
    public final Object target;

    public SwitchRunnable(int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int actionId = this.actionId;
        Object target = this.target;
        switch (actionId) {
            case 0:
                AudioExtractActivity$1.runPosted((AudioExtractActivity$1) target);
                return;
            default:
                AudioExtractActivity$4.runPosted((AudioExtractActivity$4) target);
                return;
        }
    }
}
