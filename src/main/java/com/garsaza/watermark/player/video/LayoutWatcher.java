/*
 * Waits until the content container has a non-zero measured width and height. It then unregisters
 * itself so it acts only once, and asks the activity to lay out the video surface.
 */
package com.garsaza.watermark.player.video;

import android.view.ViewTreeObserver;

class LayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    private final VideoPlayerActivity activity;

    public LayoutWatcher(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        if (VideoPlayerActivity.getContentRL(activity).getMeasuredWidth() > 0 && VideoPlayerActivity.getContentRL(activity).getMeasuredHeight() > 0) {
            // Removing the listener inside the callback stops later layout passes from requesting
            // the surface layout again.
            VideoPlayerActivity.getContentRL(activity).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            VideoPlayerActivity.callLayoutSurface(activity);
        }
    }
}
