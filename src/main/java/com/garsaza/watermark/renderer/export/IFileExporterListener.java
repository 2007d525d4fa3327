/*
 * Callbacks from file exporters; only onOutputFormat must be implemented, and the rest default to
 * doing nothing.
 */
package com.garsaza.watermark.renderer.export;

import android.media.MediaFormat;

public interface IFileExporterListener {
    void onOutputFormat(MediaFormat format);

    default void onFinish() {};

    default void onFail(String msg) {};

    default void onProgress(long timestampUs) {};
}
