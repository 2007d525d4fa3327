/*
 * Stores the outcome code, listener and output path supplied by RotateExportListener, and when run
 * invokes the matching static dispatch method.
 */
package com.garsaza.watermark.tools.angle;

/**
 * Runs one of the export result handlers of {@link RotateExportListener} on the UI thread.
 */
public final class RotateExportDispatcher implements Runnable {
   private final int action;
   private final RotateExportListener listener;
   private final String path;

   public RotateExportDispatcher(RotateExportListener listener, String path, int action) {
      this.action = action;
      this.listener = listener;
      this.path = path;
   }

   @Override
   public final void run() {
      // 0 means cancel and 1 means success. Any other value, such as the 2 sent from onFail, means
      // failure.
      switch(this.action) {
      case 0:
         RotateExportListener.dispatchCancel(this.listener, this.path);
         return;
      case 1:
         RotateExportListener.dispatchSuccess(this.listener, this.path);
         return;
      default:
         RotateExportListener.dispatchFail(this.listener, this.path);
         return;
      }
   }
}
