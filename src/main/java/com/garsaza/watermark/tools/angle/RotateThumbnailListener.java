/*
 * Feeds thumbnails from VideoThumbnailCreator into the activity's frame view. Once the creator's
 * environment is ready, it requests thumbnails. Each batch of covers goes to the frame view
 * together with the total duration. The first batch after a nonzero position was recorded also
 * schedules one restore scroll. Completion and failure are ignored.
 */
package com.garsaza.watermark.tools.angle;

import com.garsaza.watermark.system.CoverImageInfo;
import com.garsaza.watermark.system.VideoThumbnailCreator;

import java.util.List;

class RotateThumbnailListener implements VideoThumbnailCreator.ThumbnailListener {
   public final RotateVideoActivity activity;

   public RotateThumbnailListener(RotateVideoActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onEnvInitialized(VideoThumbnailCreator creator) {
      // Thumbnails are only requested from this callback, so nothing is produced before the
      // creator reports it is ready.
      creator.postThumbnail(1000L);
   }

   @Override
   public void onCoverPresent(List<CoverImageInfo> covers) {
      // If the frame view is null, the covers are dropped and the restore check is skipped.
      if (RotateVideoActivity.getFrameView(this.activity) != null) {
         RotateVideoActivity.getFrameView(this.activity).setTotalTime(RotateVideoActivity.getTotalTime(this.activity), covers);
         // Restore the previous position once, after the first covers arrive.
         if (RotateVideoActivity.getCurrentTime(this.activity) != 0L && RotateVideoActivity.isFirst(this.activity)) {
            // Clearing the flag before posting keeps later cover batches from scheduling another
            // restore.
            RotateVideoActivity.clearIsFirst(this.activity);
            RotateVideoActivity.getFrameViewLayout(this.activity).post(new RotateRestoreScrollTask(this));
         }
      }

   }

   @Override
   public void onCoverCompleted(List<CoverImageInfo> covers) {
   }

   @Override
   public void onFail() {
   }
}
