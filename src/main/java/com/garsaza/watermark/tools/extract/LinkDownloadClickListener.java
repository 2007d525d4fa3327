/*
 * Handles two LinkDownloadActivity buttons: action code 0 closes the activity, and any other code
 * selects all rows, but only when the adapter exists and its type is 2.
 */
package com.garsaza.watermark.tools.extract;

import android.view.View;

import com.garsaza.watermark.tools.extract.adapter.DownloadListAdapter;

public final class LinkDownloadClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final LinkDownloadActivity activity;

    public LinkDownloadClickListener(LinkDownloadActivity linkDownloadActivity, int action) {
        this.action = action;
        this.activity = linkDownloadActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                return;
            default:
                DownloadListAdapter adapter = this.activity.getAdapter();
                // With no adapter, or with any other type, the click is ignored rather than
                // throwing.
                if (adapter != null && adapter.getType() == 2) {
                    adapter.selectAll();
                }
                return;
        }
    }
}
