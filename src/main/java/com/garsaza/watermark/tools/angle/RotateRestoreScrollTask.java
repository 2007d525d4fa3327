/*
 * Scrolls the thumbnail strip to the activity's stored currentTime, using the same multiplication
 * by getMsLength as the progress task. A position recorded before the thumbnails existed is shown
 * once the strip is filled.
 */
package com.garsaza.watermark.tools.angle;

import android.view.View;

class RotateRestoreScrollTask implements Runnable {
   public final RotateThumbnailListener outer;

   public RotateRestoreScrollTask(RotateThumbnailListener outer) {
      this.outer = outer;
   }

   @Override
   public void run() {
      if (RotateVideoActivity.getFrameViewLayout(this.outer.activity) != null) {
         View layout = RotateVideoActivity.getFrameViewLayout(this.outer.activity);
         layout.scrollTo((int)(RotateVideoActivity.getFrameView(this.outer.activity).getMsLength() * (float)RotateVideoActivity.getCurrentTime(this.outer.activity)), 0);
      }

   }
}
