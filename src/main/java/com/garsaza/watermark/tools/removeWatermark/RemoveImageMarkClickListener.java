/*
 * Routes a click to one of six static dispatch methods on RemoveImageMarkActivity, chosen by the
 * integer given at construction, and passes along both the activity and the clicked view.
 */
package com.garsaza.watermark.tools.removeWatermark;

import android.view.View;

public final class RemoveImageMarkClickListener implements View.OnClickListener {
    public final int clickId;
    public final RemoveImageMarkActivity activity;

    public RemoveImageMarkClickListener(RemoveImageMarkActivity activity, int clickId) {
        this.clickId = clickId;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Ids 0 to 4 select dispatchBindClick2 to dispatchBindClick6 in order. Any other id,
        // whether negative or above 4, falls through to dispatchBindClick7, so every listener runs
        // some handler.
        switch (this.clickId) {
            case 0:
                RemoveImageMarkActivity.dispatchBindClick2(this.activity, view);
                break;
            case 1:
                RemoveImageMarkActivity.dispatchBindClick3(this.activity, view);
                break;
            case 2:
                RemoveImageMarkActivity.dispatchBindClick4(this.activity, view);
                break;
            case 3:
                RemoveImageMarkActivity.dispatchBindClick5(this.activity, view);
                break;
            case 4:
                RemoveImageMarkActivity.dispatchBindClick6(this.activity, view);
                break;
            default:
                RemoveImageMarkActivity.dispatchBindClick7(this.activity, view);
        }
    }
}
