/*
 * Scrolls the thumbnail strip to a playback position by multiplying it by the frame view's
 * getMsLength. This is the inverse of the division in the activity's scroll listener: with a
 * factor of 0.05, progress 2000 gives offset 100.
 */
package com.garsaza.watermark.tools.angle;

import android.view.View;

class RotateProgressScrollTask implements Runnable {
   public final RotatePlayListener outer;
   public final int progress;

   public RotateProgressScrollTask(RotatePlayListener outer, int progress) {
      this.outer = outer;
      this.progress = progress;
   }

   @Override
   public void run() {
      if (RotateVideoActivity.getFrameViewLayout(this.outer.activity) != null) {
         View layout = RotateVideoActivity.getFrameViewLayout(this.outer.activity);
         layout.scrollTo((int)(RotateVideoActivity.getFrameView(this.outer.activity).getMsLength() * (float)this.progress), 0);
      }

   }
}
