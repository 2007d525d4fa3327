/*
 * Passes the video encoder's output format from exportVideo into the owning Mp4Export2's
 * Mp4FileExporter, which needs it before packing can start.
 */
package com.garsaza.watermark.renderer.export;

import android.media.MediaFormat;

class Mp4Export2VideoListener implements IFileExporterListener {
    public final Mp4Export2 exporter;

    public Mp4Export2VideoListener(Mp4Export2 export) {
        exporter = export;
    }

    @Override
    public void onOutputFormat(MediaFormat outputMediaFormat) {
        exporter.exporter.addVideo(outputMediaFormat);
    }
}
