/*
 * Acts as a click listener for CropVideoActivity and hands each click, with its view, to that
 * activity's onViewClicked. The activity and a kind number are stored once in the constructor.
 * Kind selects a switch branch, but the branches make identical calls, so the kind given has no
 * effect on behaviour.
 */
package com.garsaza.watermark.tools.cropVideo;

import android.view.View;

// Routes a click to the CropVideoActivity handler chosen by kind.
public final class CropVideoClickDispatcher implements View.OnClickListener {
    /**
     * Accepts any int, because each branch, including default, calls the same method.
     */
    public final int kind;
    public final CropVideoActivity activity;

    /**
     * The activity is the first argument and the kind the second; if the activity is null, onClick
     * throws NullPointerException.
     */
    public CropVideoClickDispatcher(CropVideoActivity cropVideoActivity, int i) {
        this.kind = i;
        this.activity = cropVideoActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        CropVideoActivity cropVideoActivity = this.activity;
        // Every kind runs the activity's click handler, which tells the views apart by id.
        switch (i) {
            case 0:
                cropVideoActivity.onViewClicked(view);
                return;
            case 1:
                cropVideoActivity.onViewClicked(view);
                return;
            case 2:
                cropVideoActivity.onViewClicked(view);
                return;
            case 3:
                cropVideoActivity.onViewClicked(view);
                return;
            case 4:
                cropVideoActivity.onViewClicked(view);
                return;
            case 5:
                cropVideoActivity.onViewClicked(view);
                return;
            case 6:
                cropVideoActivity.onViewClicked(view);
                return;
            case 7:
                cropVideoActivity.onViewClicked(view);
                return;
            case 8:
                cropVideoActivity.onViewClicked(view);
                return;
            case 9:
                cropVideoActivity.onViewClicked(view);
                return;
            // Kinds outside 0 to 9, such as -1 or 10, reach this branch and still call
            // onViewClicked.
            default:
                cropVideoActivity.onViewClicked(view);
                return;
        }
    }
}
