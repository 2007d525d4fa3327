package com.garsaza.watermark.tools.angle;

class RotateVideoActivity$1$2 implements Runnable {
   public final RotateVideoActivity$1 outer;

   public RotateVideoActivity$1$2(RotateVideoActivity$1 outer) {
      this.outer = outer;
   }

   @Override
   public void run() {
      // The pause resets the playing flag and the play icon before the strip returns to the start.
      RotateVideoActivity.requestPause(this.outer.activity);
      if (RotateVideoActivity.getFrameViewLayout(this.outer.activity) != null) {
         RotateVideoActivity.getFrameViewLayout(this.outer.activity).scrollTo(0, 0);
      }

   }
}
