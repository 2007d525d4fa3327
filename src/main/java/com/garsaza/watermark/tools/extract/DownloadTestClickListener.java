/*
 * Forwards a click on the DownloadTestActivity's buttons: action code 0 calls its submit handler
 * and any other code its cancel handler, each given the clicked view.
 */
package com.garsaza.watermark.tools.extract;

import android.view.View;

public final class DownloadTestClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final DownloadTestActivity activity;

    public DownloadTestClickListener(DownloadTestActivity downloadTestActivity, int action) {
        this.action = action;
        this.activity = downloadTestActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.onSubmitClick(view);
                return;
            // Every nonzero code, negatives included, cancels.
            default:
                this.activity.onCancelClick(view);
                return;
        }
    }
}
