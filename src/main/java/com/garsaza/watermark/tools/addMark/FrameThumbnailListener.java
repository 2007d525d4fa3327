/*
 * Receives frame thumbnails from VideoThumbnailCreator and fills the activity's frame strip with
 * them. When thumbnails arrive while the activity already has a nonzero currentTime, it posts one
 * ThumbnailScrollTask to move the strip back to that time. The activity's isFirst flag makes sure
 * this happens only once.
 */
package com.garsaza.watermark.tools.addMark;

import com.garsaza.watermark.system.CoverImageInfo;
import com.garsaza.watermark.system.VideoThumbnailCreator;

import java.util.List;

class FrameThumbnailListener implements VideoThumbnailCreator.ThumbnailListener {
    public final AddMarkActivity activity;

    public FrameThumbnailListener(final AddMarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEnvInitialized(VideoThumbnailCreator thumbnailCreator) {
        // Thumbnails are requested as soon as the creator's environment is ready, with the value
        // 1000L.
        thumbnailCreator.postThumbnail(1000L);
    }

    @Override
    public void onCoverCompleted(List<CoverImageInfo> imageInfoList) {

    }

    @Override
    public void onCoverPresent(List<CoverImageInfo> imageInfoList) {
        if (AddMarkActivity.getFrameView(activity) == null) {
            return;
        }
        AddMarkActivity.getFrameView(activity).setTotalTime(AddMarkActivity.getTotalTime(activity), imageInfoList);
        // Posted rather than scrolled directly, so the scroll runs on a later pass of the UI
        // thread, after setTotalTime has taken the new thumbnails.
        if (AddMarkActivity.getCurrentTime(activity) != 0 && AddMarkActivity.isFirst(activity)) {
            AddMarkActivity.markNotFirst(activity);
            AddMarkActivity.getFrameViewLayout(activity).post(new ThumbnailScrollTask(this));
        }
    }

    @Override
    public void onFail() {
    }
}
