package com.garsaza.watermark.tools.cropVideo;

import android.view.View;

// Routes a click to the CropVideoActivity handler chosen by kind.
public final class CropVideoClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final CropVideoActivity activity;

    /**
     * Kind is final and fixed at construction, so each listener always routes to the same handler;
     * a different route needs a new instance.
     */
    public CropVideoClickDispatcher(CropVideoActivity cropVideoActivity, int i) {
        this.kind = i;
        this.activity = cropVideoActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        CropVideoActivity cropVideoActivity = this.activity;
        // Kinds 0 to 9 each pick a handler. Any other value, negatives included, reaches B, so a
        // wrong kind silently runs B instead of failing.
        switch (i) {
            case 0:
                CropVideoActivity.w(cropVideoActivity, view);
                return;
            case 1:
                CropVideoActivity.v(cropVideoActivity, view);
                return;
            case 2:
                CropVideoActivity.p(cropVideoActivity, view);
                return;
            case 3:
                CropVideoActivity.r(cropVideoActivity, view);
                return;
            case 4:
                CropVideoActivity.y(cropVideoActivity, view);
                return;
            case 5:
                CropVideoActivity.q(cropVideoActivity, view);
                return;
            case 6:
                CropVideoActivity.s(cropVideoActivity, view);
                return;
            case 7:
                CropVideoActivity.A(cropVideoActivity, view);
                return;
            case 8:
                CropVideoActivity.u(cropVideoActivity, view);
                return;
            case 9:
                CropVideoActivity.t(cropVideoActivity, view);
                return;
            default:
                CropVideoActivity.B(cropVideoActivity, view);
                return;
        }
    }
}
