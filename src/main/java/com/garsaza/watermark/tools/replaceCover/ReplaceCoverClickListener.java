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
        // Every index reaches the activity's click handler, which tells the views apart by id, and
        // each case returns so none falls through.
        switch(this.index) {
            case 0: {
               owner.onViewClicked(view);
                return;
            }
            case 1: {
                owner.onViewClicked(view);
                return;
            }
            case 2: {
                owner.onViewClicked(view);
                return;
            }
            case 3: {
                owner.onViewClicked(view);
                return;
            }
            case 4: {
                owner.onViewClicked(view);
                return;
            }
            // Any other index, including 5 or a negative value, lands here, so a click is never
            // ignored.
            default: {
                owner.onViewClicked(view);
            }
        }
    }
}
