/*
 * Holds an activity and a button code fixed at construction, and on click calls the matching
 * static entry point of RotateVideoActivity with the clicked view.
 */
package com.garsaza.watermark.tools.angle;

import android.view.View;

/**
 * Routes clicks of the rotate screen's buttons to the activity.
 */
public final class RotateClickDispatcher implements View.OnClickListener {
   private final int action;
   private final RotateVideoActivity activity;

   public RotateClickDispatcher(RotateVideoActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // Codes 0 to 6 map to save, cancel, play, rotate left, rotate right, restart and play icon,
      // in the order bindView creates them. Any other value, such as the 7 used for the picker
      // view, goes to the choice-video entry point. Each entry point forwards to onViewClicked,
      // which decides by view id.
      switch(this.action) {
      case 0:
         RotateVideoActivity.onSaveClicked(this.activity, view);
         return;
      case 1:
         RotateVideoActivity.onCancelClicked(this.activity, view);
         return;
      case 2:
         RotateVideoActivity.onPlayClicked(this.activity, view);
         return;
      case 3:
         RotateVideoActivity.onRotateLeftClicked(this.activity, view);
         return;
      case 4:
         RotateVideoActivity.onRotateRightClicked(this.activity, view);
         return;
      case 5:
         RotateVideoActivity.onRestartClicked(this.activity, view);
         return;
      case 6:
         RotateVideoActivity.onPlayIconClicked(this.activity, view);
         return;
      default:
         RotateVideoActivity.onChoiceVideoClicked(this.activity, view);
         return;
      }
   }
}
