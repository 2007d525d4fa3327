/*
 * Receives export callbacks for a rotated video and runs each one through the activity's
 * runOnUiThread before touching the loading dialog. Progress is forwarded through a lambda.
 * Cancel, fail and success are wrapped in a RotateExportDispatcher with a numeric code, which
 * calls back into the static dispatch methods and from there into the private handlers. All three
 * outcome handlers dismiss the dialog created by saveVideo. Cancel and fail delete the output
 * file, while success hands the path on for saving and opening.
 */
package com.garsaza.watermark.tools.angle;

import android.util.Log;

import com.garsaza.watermark.renderer.export.IExportProgressListener;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.ToastUtil;

class RotateExportListener implements IExportProgressListener {
   public final RotateVideoActivity activity;
   public final String path;

   public RotateExportListener(RotateVideoActivity activity, String path) {
      this.activity = activity;
      this.path = path;
   }

   // Entry points used by RotateExportDispatcher.
   public static void dispatchSuccess(RotateExportListener listener, String path) {
      listener.handleSuccess(path);
   }

   public static void dispatchCancel(RotateExportListener listener, String path) {
      listener.handleCancel(path);
   }

   public static void dispatchFail(RotateExportListener listener, String path) {
      listener.handleFail(path);
   }

   /**
    * The path is the listener's own output path passed back through the dispatcher, so the file
    * removed is the export target, not the source video.
    */
   private void handleCancel(String path) {
      Log.i("CaptureActivity", "Mp4Export2 onCancel");
      RotateVideoActivity.getLoadingDialog(this.activity).dismiss();
      FileUtils.deleteFile(path);
   }

   private void handleFail(String path) {
      Log.i("CaptureActivity", "Mp4Export2 onFail");
      RotateVideoActivity.getLoadingDialog(this.activity).dismiss();
      FileUtils.deleteFile(path);
      ToastUtil.showCustomTextCenter("\u5bfc\u51fa\u5931\u8d25");
   }

   private void handleSuccess(String path) {
      RotateVideoActivity.getLoadingDialog(this.activity).dismiss();
      ToastUtil.showCustomTextCenter("\u5bfc\u51fa\u6210\u529f");
      this.activity.saveAndOpenVideo(path);
   }

   @Override
   public void onStart(long startTime) {
   }

   @Override
   public void onProgress(int progress) {
      Log.i("CaptureActivity", "progress = " + progress);
      // The dialog update is wrapped in runOnUiThread like the outcome handlers, so this callback
      // may come from any thread.
      this.activity.runOnUiThread(() -> RotateVideoActivity.getLoadingDialog(this.activity).setProgress(progress));
   }

   @Override
   public void onCancel() {
      this.activity.runOnUiThread(new RotateExportDispatcher(this, this.path, 0));
   }

   /**
    * The failure message is not used; only the output path reaches the handler.
    */
   @Override
   public void onFail(String message) {
      this.activity.runOnUiThread(new RotateExportDispatcher(this, this.path, 2));
   }

   @Override
   public void onSuccess(long duration) {
      this.activity.runOnUiThread(new RotateExportDispatcher(this, this.path, 1));
   }
}
