/*
 * Simulates a tap on the extract button through performClick, so running it invokes whatever click
 * listener extractTv has; both action codes do the same thing.
 */
package com.garsaza.watermark.tools.extract;

import com.garsaza.watermark.databinding.ActivityLinkExtractBinding;

public final class LinkExtractBindingTask implements Runnable {
    public final int action;
    public final ActivityLinkExtractBinding binding;

    public LinkExtractBindingTask(ActivityLinkExtractBinding activityLinkExtractBinding, int action) {
        this.action = action;
        this.binding = activityLinkExtractBinding;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                // performClick runs the listener on the calling thread, so this task must run on
                // the main thread, where views may be touched.
                this.binding.extractTv.performClick();
                return;
            default:
                this.binding.extractTv.performClick();
                return;
        }
    }
}
