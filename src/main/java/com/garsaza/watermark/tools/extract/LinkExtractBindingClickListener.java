/*
 * Forwards a click on the link extraction screen to one of three LinkExtractActivity methods, each
 * given the view binding and the clicked view; the action code from construction picks save for 0,
 * select all for 1 and extract otherwise.
 */
package com.garsaza.watermark.tools.extract;

import android.view.View;

import com.garsaza.watermark.databinding.ActivityLinkExtractBinding;

public final class LinkExtractBindingClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final LinkExtractActivity activity;
    public final ActivityLinkExtractBinding binding;

    public LinkExtractBindingClickListener(LinkExtractActivity linkExtractActivity, ActivityLinkExtractBinding activityLinkExtractBinding, int action) {
        this.action = action;
        this.activity = linkExtractActivity;
        this.binding = activityLinkExtractBinding;
    }

    @Override
    public final void onClick(View view) {
        // Fields are copied to locals first; each case uses them unchanged.
        int i = this.action;
        ActivityLinkExtractBinding activityLinkExtractBinding = this.binding;
        LinkExtractActivity linkExtractActivity = this.activity;
        switch (i) {
            case 0:
                linkExtractActivity.onSaveClick(activityLinkExtractBinding, view);
                return;
            case 1:
                linkExtractActivity.onSelectAllClick(activityLinkExtractBinding, view);
                return;
            // Every code other than 0 and 1, negatives included, runs extraction.
            default:
                linkExtractActivity.onExtractClick(activityLinkExtractBinding, view);
                return;
        }
    }
}
