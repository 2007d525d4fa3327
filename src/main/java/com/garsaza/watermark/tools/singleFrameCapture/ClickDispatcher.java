/*
 * Forwards clicks from each button on the capture screen to CaptureActivity.onViewClicked. Every
 * index branch makes the same call, so the action comes from the view id, not the index.
 */
package com.garsaza.watermark.tools.singleFrameCapture;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {
    public final int index;
    public final CaptureActivity activity;

    public ClickDispatcher(CaptureActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Every case, including default, makes the same call; the index changes nothing.
        switch (index) {
            case 0:
                activity.onViewClicked(v);
                break;
            case 1:
                activity.onViewClicked(v);
                break;
            case 2:
                activity.onViewClicked(v);
                break;
            case 3:
                activity.onViewClicked(v);
                break;
            case 4:
                activity.onViewClicked(v);
                break;
            default:
                activity.onViewClicked(v);
                break;
        }
    }
}
