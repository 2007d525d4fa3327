package com.garsaza.watermark.tools.replaceAudio;

import com.garsaza.watermark.renderer.export.IExportProgressListener;

/** Forwards an export result to the listener callback selected by {@code index}. */
public final class ReplaceAudioRunnable implements Runnable {
    public final int index;
    public final IExportProgressListener owner;
    public final String text;

    public ReplaceAudioRunnable(IExportProgressListener owner, String text, int index) {
        this.index = index;
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        // Index 0 reports a cancel and 1 a failure with text as the message.
        switch(this.index) {
            case 0: {
                this.owner.onCancel();
                return;
            }
            case 1: {
                this.owner.onFail(this.text);
                return;
            }
            // Every other index, not just 2, reports a success.
            default: {
                this.owner.onSuccess(0);
            }
        }
    }
}
