package com.garsaza.watermark.tools.replaceCover;

import android.graphics.Rect;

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
        // The casts must match the index. Indexes 0 and 1 need a ReplaceCoverActivity$6$1 target
        // and a String arg, and any other index needs a ReplaceCoverActivity$3 target and a Rect
        // arg. A mismatch throws ClassCastException when run, not when constructed.
        switch(this.index) {
            case 0: {
                ReplaceCoverActivity$6$1.deliverResult(((ReplaceCoverActivity$6$1)target), ((String)arg));
                return;
            }
            case 1: {
                ReplaceCoverActivity$6$1.deliverMessage(((ReplaceCoverActivity$6$1)target), ((String)arg));
                return;
            }
            default: {
                ReplaceCoverActivity$3.relayRect(((ReplaceCoverActivity$3)target), ((Rect)arg));
            }
        }
    }
}
