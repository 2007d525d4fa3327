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
                this.activity.onViewClicked(view);
                return;
            }
            case 1: {
                this.activity.onViewClicked(view);
                return;
            }
            case 2: {
                this.activity.onViewClicked(view);
                return;
            }
            case 3: {
                this.activity.onViewClicked(view);
                return;
            }
            case 4: {
                this.activity.onViewClicked(view);
                return;
            }
            case 5: {
                this.activity.onViewClicked(view);
                return;
            }
            // Any index other than 0 to 5, including negative values, lands here, so an unexpected
            // index still reaches the click handler instead of being ignored.
            default: {
                this.activity.onViewClicked(view);
            }
        }
    }
}
