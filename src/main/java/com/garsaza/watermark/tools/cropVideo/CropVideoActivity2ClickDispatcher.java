/*
 * Forwards clicks to CropVideoActivity2.onViewClicked, handing on the clicked view unchanged so
 * the activity's handler does the work. The listener keeps the activity and a kind number given at
 * construction. Kind only picks a switch branch, so instances built with different kinds behave
 * the same.
 */
package com.garsaza.watermark.tools.cropVideo;

import android.view.View;

// Routes a click to the CropVideoActivity2 handler chosen by kind.
public final class CropVideoActivity2ClickDispatcher implements View.OnClickListener {
    /**
     * Any int is accepted here; its value never changes which method runs.
     */
    public final int kind;
    public final CropVideoActivity2 activity;

    /**
     * The activity comes first and the kind second; a null activity makes onClick throw
     * NullPointerException.
     */
    public CropVideoActivity2ClickDispatcher(CropVideoActivity2 cropVideoActivity2, int i) {
        this.kind = i;
        this.activity = cropVideoActivity2;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        CropVideoActivity2 cropVideoActivity2 = this.activity;
        // Every kind runs the activity's click handler, which tells the views apart by id.
        switch (i) {
            case 0:
                cropVideoActivity2.onViewClicked(view);
                return;
            case 1:
                cropVideoActivity2.onViewClicked(view);
                return;
            case 2:
                cropVideoActivity2.onViewClicked(view);
                return;
            case 3:
                cropVideoActivity2.onViewClicked(view);
                return;
            case 4:
                cropVideoActivity2.onViewClicked(view);
                return;
            case 5:
                cropVideoActivity2.onViewClicked(view);
                return;
            case 6:
                cropVideoActivity2.onViewClicked(view);
                return;
            case 7:
                cropVideoActivity2.onViewClicked(view);
                return;
            case 8:
                cropVideoActivity2.onViewClicked(view);
                return;
            case 9:
                cropVideoActivity2.onViewClicked(view);
                return;
            // Negative kinds and kinds above 9 land here and act exactly like 0 to 9, so no kind
            // is rejected.
            default:
                cropVideoActivity2.onViewClicked(view);
                return;
        }
    }
}
