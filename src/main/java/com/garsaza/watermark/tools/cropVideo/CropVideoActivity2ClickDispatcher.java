package com.garsaza.watermark.tools.cropVideo;

import android.view.View;

// Routes a click to the CropVideoActivity2 handler chosen by kind.
public final class CropVideoActivity2ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final CropVideoActivity2 activity;

    /**
     * Kind is final, so each listener keeps one route for its lifetime. The activity is held by
     * this listener for as long as the listener is referenced.
     */
    public CropVideoActivity2ClickDispatcher(CropVideoActivity2 cropVideoActivity2, int i) {
        this.kind = i;
        this.activity = cropVideoActivity2;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        CropVideoActivity2 cropVideoActivity2 = this.activity;
        // Kinds 0 to 9 map to fixed handlers. Every other value, negatives included, reaches s, so
        // an out-of-range kind runs s rather than failing.
        switch (i) {
            case 0:
                CropVideoActivity2.y(cropVideoActivity2, view);
                return;
            case 1:
                CropVideoActivity2.t(cropVideoActivity2, view);
                return;
            case 2:
                CropVideoActivity2.v(cropVideoActivity2, view);
                return;
            case 3:
                CropVideoActivity2.r(cropVideoActivity2, view);
                return;
            case 4:
                CropVideoActivity2.x(cropVideoActivity2, view);
                return;
            case 5:
                CropVideoActivity2.z(cropVideoActivity2, view);
                return;
            case 6:
                CropVideoActivity2.q(cropVideoActivity2, view);
                return;
            case 7:
                CropVideoActivity2.A(cropVideoActivity2, view);
                return;
            case 8:
                CropVideoActivity2.w(cropVideoActivity2, view);
                return;
            case 9:
                CropVideoActivity2.u(cropVideoActivity2, view);
                return;
            default:
                CropVideoActivity2.s(cropVideoActivity2, view);
                return;
        }
    }
}
