package com.garsaza.watermark.tools.audioExtract;

import com.garsaza.watermark.system.EXMediaPlayer;

/**
 * Id 0 casts target to the activity's play listener and reports it prepared; every other id casts
 * it to the extract listener and reports the start.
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
                ((EXMediaPlayer.PlayListener) target).onPrepared();
                return;
            default:
                ((AudioExtractUtil.IExtractListener) target).onStart();
                return;
        }
    }
}
