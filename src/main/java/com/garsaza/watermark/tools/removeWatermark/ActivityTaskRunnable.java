package com.garsaza.watermark.tools.removeWatermark;

/**
 * Kind 0 and kind 1 expect the named inner types, and any other kind expects a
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
        RemoveImageMarkActivity$4.invokeRunLambda((RemoveImageMarkActivity$4) obj);
        return;
      case 1:
        RemoveVideoMarkActivity$1.relayPrepared((RemoveVideoMarkActivity$1) obj);
        return;
      default:
        RemoveImageMarkActivity.dispatchSaveImage((RemoveImageMarkActivity) obj);
        return;
    }
  }
}
