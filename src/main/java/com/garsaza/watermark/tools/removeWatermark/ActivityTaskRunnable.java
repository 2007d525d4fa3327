package com.garsaza.watermark.tools.removeWatermark;

import com.garsaza.watermark.system.EXMediaPlayer;

/**
 * Kind 0 expects a RemoveWatermarkRunnable, kind 1 a player listener, and any other kind a
 * RemoveImageMarkActivity. The target must fit the kind or the cast throws.
 */
public final class ActivityTaskRunnable implements Runnable {
  public final int kind;
  public final Object target;

  public ActivityTaskRunnable(int i, Object obj) {
    this.kind = i;
    this.target = obj;
  }

  @Override
  public final void run() {
    int i = this.kind;
    Object obj = this.target;
    switch (i) {
      case 0:
        RemoveWatermarkRunnable.dispatchRemoveFinished((RemoveWatermarkRunnable) obj);
        return;
      case 1:
        ((EXMediaPlayer.PlayListener) obj).onPrepared();
        return;
      default:
        RemoveImageMarkActivity.dispatchSaveImage((RemoveImageMarkActivity) obj);
        return;
    }
  }
}
