/*
 * Posted by RotatePlayListener when playback ends. It pauses through the activity, which also
 * resets the play icon and flag, then scrolls the thumbnail strip back to its start if the strip
 * exists.
 */
package com.garsaza.watermark.tools.angle;

class RotatePlayEndRewindTask implements Runnable {
   public final RotatePlayListener outer;

   public RotatePlayEndRewindTask(RotatePlayListener outer) {
      this.outer = outer;
   }

   @Override
   public void run() {
      RotateVideoActivity.requestPause(this.outer.activity);
      if (RotateVideoActivity.getFrameViewLayout(this.outer.activity) != null) {
         RotateVideoActivity.getFrameViewLayout(this.outer.activity).scrollTo(0, 0);
      }

   }
}
