/*
 * Forwards a click to one of three LinkExtractActivity handlers chosen by the action code fixed at
 * construction: 0 goes back, 1 opens the download list and any other code runs the copy handler.
 */
package com.garsaza.watermark.tools.extract;

import android.view.View;

public final class LinkExtractClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final LinkExtractActivity activity;

    public LinkExtractClickListener(LinkExtractActivity linkExtractActivity, int action) {
        this.action = action;
        this.activity = linkExtractActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.onBackClick(view);
                return;
            case 1:
                this.activity.onDownloadListClick(view);
                return;
            // Negative codes land here as well.
            default:
                this.activity.onCopyClick(view);
                return;
        }
    }
}
