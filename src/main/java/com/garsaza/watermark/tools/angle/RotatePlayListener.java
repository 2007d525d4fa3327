/*
 * Relays EXMediaPlayer playback events to the rotate screen. On prepare it hides the choose-video
 * view on the UI thread. On each progress tick it posts a task that scrolls the thumbnail strip,
 * and at the end it posts a pause-and-rewind task. Both posts go through the strip view itself, so
 * that view must already be bound.
 */
package com.garsaza.watermark.tools.angle;

import android.view.View;

import com.garsaza.watermark.system.EXMediaPlayer;

class RotatePlayListener implements EXMediaPlayer.PlayListener {
   public final RotateVideoActivity activity;

   public RotatePlayListener(RotateVideoActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onStart() {
   }

   @Override
   public void onPrepared() {
      this.activity.runOnUiThread(() -> RotateVideoActivity.getChoiceVideoView(this.activity).setVisibility(View.GONE));
   }

   @Override
   public void onProgress(int progress) {
      RotateVideoActivity.getFrameViewLayout(this.activity).post(new RotateProgressScrollTask(this, progress));
   }

   @Override
   public void onEnd() {
      RotateVideoActivity.getFrameViewLayout(this.activity).post(new RotatePlayEndRewindTask(this));
   }

   @Override
   public void onCancel() {
   }
}
