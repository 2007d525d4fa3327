/*
 * Dispatches a click to one of five static handlers on ChannelLinkExtractActivity, chosen by the
 * action code fixed at construction; each handler receives the activity and the clicked view.
 */
package com.garsaza.watermark.tools.extract;

import android.view.View;

public final class ChannelLinkExtractClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final ChannelLinkExtractActivity activity;

    public ChannelLinkExtractClickListener(ChannelLinkExtractActivity channelLinkExtractActivity, int action) {
        this.action = action;
        this.activity = channelLinkExtractActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ChannelLinkExtractActivity.onBackClick(this.activity, view);
                return;
            case 1:
                ChannelLinkExtractActivity.onTutorialClick(this.activity, view);
                return;
            case 2:
                ChannelLinkExtractActivity.onServiceButtonClick(this.activity, view);
                return;
            case 3:
                ChannelLinkExtractActivity.onDownloadListClick(this.activity, view);
                return;
            // Codes 0 to 3 have their own handler; 4 and any other value, including negatives,
            // fall through to the copy title handler.
            default:
                ChannelLinkExtractActivity.onCopyTitleClick(this.activity, view);
                return;
        }
    }
}
