/*
 * Routes a click to one of two static handlers on ChannelLinkExtractActivity, passing the
 * activity, its view binding and the clicked view; the action code fixed at construction picks the
 * handler, so each instance serves one button.
 */
package com.garsaza.watermark.tools.extract;

import android.view.View;

import com.garsaza.watermark.databinding.ActivityChannelLinkExtractBinding;

public final class ChannelLinkExtractBindingClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final ChannelLinkExtractActivity activity;
    public final ActivityChannelLinkExtractBinding binding;

    public ChannelLinkExtractBindingClickListener(ChannelLinkExtractActivity channelLinkExtractActivity, ActivityChannelLinkExtractBinding activityChannelLinkExtractBinding, int action) {
        this.action = action;
        this.activity = channelLinkExtractActivity;
        this.binding = activityChannelLinkExtractBinding;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ChannelLinkExtractActivity.onDownloadAllClick(this.activity, this.binding, view);
                return;
            // Every code other than 0, negatives included, goes to the select toggle handler.
            default:
                ChannelLinkExtractActivity.onToggleSelectClick(this.activity, this.binding, view);
                return;
        }
    }
}
