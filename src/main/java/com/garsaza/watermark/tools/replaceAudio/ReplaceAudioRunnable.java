package com.garsaza.watermark.tools.replaceAudio;

/** Forwards a text result to the callback method selected by {@code index}. */
public final class ReplaceAudioRunnable implements Runnable {
    public final int index;
    public final ReplaceAudioActivity$6 owner;
    public final String text;

    public ReplaceAudioRunnable(ReplaceAudioActivity$6 owner, String text, int index) {
        this.index = index;
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        // Index 0 forwards text to forwardCancelResult and 1 to forwardFailResult.
        switch(this.index) {
            case 0: {
                ReplaceAudioActivity$6.forwardCancelResult(this.owner, this.text);
                return;
            }
            case 1: {
                ReplaceAudioActivity$6.forwardFailResult(this.owner, this.text);
                return;
            }
            // Every other index, not just 2, is passed to forwardSuccessResult.
            default: {
                ReplaceAudioActivity$6.forwardSuccessResult(this.owner, this.text);
            }
        }
    }
}
