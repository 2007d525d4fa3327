package com.garsaza.watermark.player.video;

/**
 * Runs a callback of a player listener; {@code type} selects the listener kind.
 */
public final class PlayerDispatchRunnable implements Runnable {
    public final int type;
    public final Object target;

    public PlayerDispatchRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Type 0 casts target to DeleteConfirmListener, and every other type casts it to
     * PreviewPlayListener. A mismatched target throws ClassCastException.
     */
    @Override
    public final void run() {
        switch (type) {
            case 0: DeleteConfirmListener.callHandleConfirm((DeleteConfirmListener) target); break;
            default: PreviewPlayListener.runOnPrepared((PreviewPlayListener) target); break;
        }
    }
}
