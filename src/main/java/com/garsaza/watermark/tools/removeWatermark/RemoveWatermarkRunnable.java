/*
 * Performs one watermark-removal pass for RemoveImageMarkActivity off the UI thread, then finishes
 * it on the UI thread. run combines the current image with the view's painted bitmap, writes the
 * result as a JPEG to a new cache path, clears the strokes and makes that file both the image and
 * the tempPath. onRemoveFinished, reached through dispatchRemoveFinished, hides the loading popup,
 * shows the new image and deletes the previous pass's output.
 */
package com.garsaza.watermark.tools.removeWatermark;

import com.garsaza.watermark.utils.FileUtils;

class RemoveWatermarkRunnable implements Runnable {
    public final RemoveImageMarkActivity activity;

    public RemoveWatermarkRunnable(RemoveImageMarkActivity activity) {
        this.activity = activity;
    }

    public static void dispatchRemoveFinished(RemoveWatermarkRunnable removeWatermarkRunnable) {
        removeWatermarkRunnable.onRemoveFinished();
    }

    private void onRemoveFinished() {
        RemoveImageMarkActivity removeImageMarkActivity = this.activity;
        RemoveImageMarkActivity.getLoadingWithTextDialog(removeImageMarkActivity).dismiss();
        RemoveImageMarkActivity.getImageMarkView(removeImageMarkActivity).setOutPath(RemoveImageMarkActivity.getImagePath(removeImageMarkActivity));
        // cachePath still names the previous pass's output, which the new image replaces; the
        // current image path is recorded in its place for the next pass.
        FileUtils.deleteFile(RemoveImageMarkActivity.getCachePath(removeImageMarkActivity));
        RemoveImageMarkActivity.setCachePath(removeImageMarkActivity, RemoveImageMarkActivity.getImagePath(removeImageMarkActivity));
        RemoveImageMarkActivity.refreshButtonStatus(removeImageMarkActivity);
    }

    @Override
    public void run() {
        String imageCachePath = FileUtils.getImageCachePath();
        RemoveImageMarkActivity removeImageMarkActivity = this.activity;
        RemoveImageMarkActivity.setTempPath(removeImageMarkActivity, imageCachePath);
        FileUtils.saveJPEG(FileUtils.removeWaterMark(RemoveImageMarkActivity.getImagePath(removeImageMarkActivity), RemoveImageMarkActivity.getImageMarkView(removeImageMarkActivity).getPaintBitmap()), RemoveImageMarkActivity.getTempPath(removeImageMarkActivity));
        // The strokes are reset inside the view's lock, as the undo callbacks do, after the
        // painted bitmap has been read for this pass.
        RemoveImageMarkActivity.getImageMarkView(removeImageMarkActivity).lock();
        RemoveImageMarkActivity.getWaterMarkPath(removeImageMarkActivity).reset();
        RemoveImageMarkActivity.getImageMarkView(removeImageMarkActivity).unlock();
        RemoveImageMarkActivity.setImagePath(removeImageMarkActivity, RemoveImageMarkActivity.getTempPath(removeImageMarkActivity));
        removeImageMarkActivity.runOnUiThread(new ActivityTaskRunnable(0, this));
    }
}
