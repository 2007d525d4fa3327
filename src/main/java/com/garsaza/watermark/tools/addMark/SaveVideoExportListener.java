/*
 * Reports export progress and results to the activity. Each callback hops onto the UI thread with
 * runOnUiThread before touching the loading dialog. Success dismisses the dialog and passes the
 * output path to the activity's saveAndOpenVideo. Failure and cancel dismiss the dialog and delete
 * the output file; failure also shows a "save failed" toast.
 */
package com.garsaza.watermark.tools.addMark;

import android.util.Log;

import com.garsaza.watermark.renderer.export.IExportProgressListener;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.ToastUtil;

class SaveVideoExportListener implements IExportProgressListener {
    private static final String TAG = "AddMarkActivity";
    public final AddMarkActivity activity;
    public final String outputPath;

    public SaveVideoExportListener(final AddMarkActivity activity, final String outputPath) {
        this.activity = activity;
        this.outputPath = outputPath;
    }

    static void runSuccess(final SaveVideoExportListener observer, final String outputPath) {
        AddMarkActivity.getLoadingWithTextDialog(observer.activity).dismiss();
        observer.activity.saveAndOpenVideo(outputPath);
    }

    static void runFail(final SaveVideoExportListener observer, final String outputPath) {
        Log.i(TAG, "Mp4Export2 onFail");
        AddMarkActivity.getLoadingWithTextDialog(observer.activity).dismiss();
        // Removes whatever the exporter wrote, so a failed export leaves no partial file.
        FileUtils.deleteFile(outputPath);
        ToastUtil.showCustomTextCenter("保存失败");
    }

    static void runCancel(final SaveVideoExportListener observer, final String outputPath) {
        Log.i(TAG, "Mp4Export2 onCancel");
        AddMarkActivity.getLoadingWithTextDialog(observer.activity).dismiss();
        FileUtils.deleteFile(outputPath);
    }

    @Override
    public void onStart(long totalSize) {

    }

    @Override
    public void onProgress(int progress) {
        Log.i(TAG, "progress = " + progress);
        // Progress may arrive on a worker thread, so the dialog is updated on the UI thread.
        activity.runOnUiThread(() -> {
            AddMarkActivity.getLoadingWithTextDialog(activity).setProgress(progress);
        });
    }

    @Override
    public void onSuccess(long outLength) {
        activity.runOnUiThread(() -> runSuccess(this, outputPath));
    }

    @Override
    public void onFail(String message) {
        activity.runOnUiThread(() -> runFail(this, outputPath));
    }

    @Override
    public void onCancel() {
        activity.runOnUiThread(() -> runCancel(this, outputPath));
    }
}
