package com.garsaza.watermark.tools.replaceCover;

import android.view.View;

/** Forwards a click to the activity handler selected by {@code index}. */
public final class ReplaceCoverClickListener implements View.OnClickListener {
    public final int index;
    public final ReplaceCoverActivity activity;

    public ReplaceCoverClickListener(ReplaceCoverActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        final ReplaceCoverActivity owner = activity;
        // Indexes 0 to 4 select relayClick1 to relayClick5, and each case returns so none falls
        // through.
        switch(this.index) {
            case 0: {
               ReplaceCoverActivity.relayClick1(owner, view);
                return;
            }
            case 1: {
                ReplaceCoverActivity.relayClick2(owner, view);
                return;
            }
            case 2: {
                ReplaceCoverActivity.relayClick3(owner, view);
                return;
            }
            case 3: {
                ReplaceCoverActivity.relayClick4(owner, view);
                return;
            }
            case 4: {
                ReplaceCoverActivity.relayClick5(owner, view);
                return;
            }
            // Any other index, including 5 or a negative value, goes to relayClick6, so a click is
            // never ignored.
            default: {
                ReplaceCoverActivity.relayClick6(owner, view);
            }
        }
    }
}
