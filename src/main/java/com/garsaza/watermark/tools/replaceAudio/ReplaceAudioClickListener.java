package com.garsaza.watermark.tools.replaceAudio;

import android.view.View;

/** Forwards a click to the activity handler selected by {@code index}. */
public final class ReplaceAudioClickListener implements View.OnClickListener {
    public final int index;
    public final ReplaceAudioActivity activity;

    public ReplaceAudioClickListener(ReplaceAudioActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Each case returns, so an index never falls through into the next relay.
        switch(this.index) {
            case 0: {
                ReplaceAudioActivity.relayClick1(this.activity, view);
                return;
            }
            case 1: {
                ReplaceAudioActivity.relayClick2(this.activity, view);
                return;
            }
            case 2: {
                ReplaceAudioActivity.relayClick3(this.activity, view);
                return;
            }
            case 3: {
                ReplaceAudioActivity.relayClick4(this.activity, view);
                return;
            }
            case 4: {
                ReplaceAudioActivity.relayClick5(this.activity, view);
                return;
            }
            case 5: {
                ReplaceAudioActivity.relayClick6(this.activity, view);
                return;
            }
            // Any index other than 0 to 5, including negative values, lands here, so an unexpected
            // index still calls relayClick7 instead of being ignored.
            default: {
                ReplaceAudioActivity.relayClick7(this.activity, view);
            }
        }
    }
}
