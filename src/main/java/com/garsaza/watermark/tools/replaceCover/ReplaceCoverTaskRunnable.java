package com.garsaza.watermark.tools.replaceCover;

import android.graphics.Rect;

import com.garsaza.watermark.renderer.export.IExportProgressListener;
import com.garsaza.watermark.system.EXMediaPlayer;

/** Passes {@code arg} to the callback selected by {@code index}; the target's type depends on the index. */
public final class ReplaceCoverTaskRunnable implements Runnable {
    public final int index;
    public final Object target;
    public final Object arg;

    public ReplaceCoverTaskRunnable(int index, Object target, Object arg) {
        this.index = index;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        Object arg = this.arg;
        Object target = this.target;
        // The casts must match the index. Indexes 0 (success) and 1 (failure, String message) need
        // an export listener target, and any other index needs a player listener target and a
        // Rect arg. A mismatch throws ClassCastException when run, not when constructed.
        switch(this.index) {
            case 0: {
                ((IExportProgressListener) target).onSuccess(0);
                return;
            }
            case 1: {
                ((IExportProgressListener) target).onFail((String) arg);
                return;
            }
            default: {
                ((EXMediaPlayer.PlayListener) target).onFrame((Rect) arg);
            }
        }
    }
}
