/*
 * Callbacks reporting an export's start, progress, success, failure or cancellation.
 */
package com.garsaza.watermark.renderer.export;

public interface IExportProgressListener {
    void onSuccess(long timelineDuration);

    void onFail(String msg);

    void onCancel();

    void onProgress(int progress);

    void onStart(long timelineDuration);
}
