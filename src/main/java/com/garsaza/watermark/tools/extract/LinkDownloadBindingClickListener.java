/*
 * Dispatches a click to one of three static LinkDownloadActivity handlers, each given the
 * activity, its view binding and the clicked view; the action code fixed at construction chooses
 * between cancelling delete mode, exiting delete mode and showing the action popup.
 */
package com.garsaza.watermark.tools.extract;

import android.view.View;

import com.garsaza.watermark.databinding.ActivityLinkDownloadBinding;

public final class LinkDownloadBindingClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final LinkDownloadActivity activity;
    public final ActivityLinkDownloadBinding binding;

    public LinkDownloadBindingClickListener(LinkDownloadActivity linkDownloadActivity, ActivityLinkDownloadBinding activityLinkDownloadBinding, int action) {
        this.action = action;
        this.activity = linkDownloadActivity;
        this.binding = activityLinkDownloadBinding;
    }

    @Override
    public final void onClick(View view) {
        // The fields are read into locals before the switch; each case passes them on unchanged,
        // so behaviour matches reading the fields directly.
        int i = this.action;
        ActivityLinkDownloadBinding activityLinkDownloadBinding = this.binding;
        LinkDownloadActivity linkDownloadActivity = this.activity;
        switch (i) {
            case 0:
                LinkDownloadActivity.cancelDeleteMode(linkDownloadActivity, activityLinkDownloadBinding, view);
                return;
            case 1:
                LinkDownloadActivity.exitDeleteMode(linkDownloadActivity, activityLinkDownloadBinding, view);
                return;
            // Code 2, like any value other than 0 or 1, negatives included, shows the action
            // popup.
            default:
                LinkDownloadActivity.showActionPopup(linkDownloadActivity, activityLinkDownloadBinding, view);
                return;
        }
    }
}
