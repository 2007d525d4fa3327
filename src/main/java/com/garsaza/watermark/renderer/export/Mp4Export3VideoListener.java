/*
 * Routes H264FileExtract events into Mp4Export3 through its static accessors. The output format
 * goes to the muxer, and completion or failure stops the extractor, marks video finished and calls
 * endDeal.
 */
package com.garsaza.watermark.renderer.export;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

class Mp4Export3VideoListener implements IFileExporterListener {
    public final Mp4Export3 outer;

    public Mp4Export3VideoListener(Mp4Export3 outer2) {
        outer = outer2;
    }

    void finishVideo() {
        Mp4Export3.getH264FileExtract(outer).stop();
        Mp4Export3.markVideoFinish(outer);
        Log.w("Mp4Export3", "video export done");
        Mp4Export3.endDealWithError(outer, null);
    }

    @Override
    public void onFail(String msg) {
        Mp4Export3.getH264FileExtract(outer).stop();
        Mp4Export3.markVideoFinish(outer);
        Log.w("Mp4Export3", "video export done");
        Mp4Export3.endDealWithError(outer, msg);
    }

    /**
     * Completion is deferred to the main thread, so endDeal and the packing it may do run there;
     * onFail instead finishes at once with its message.
     */
    @Override
    public void onFinish() {
        // 切到主线程收尾
        new Handler(Looper.getMainLooper()).post(this::finishVideo);
    }

    @Override
    public void onOutputFormat(MediaFormat outputMediaFormat) {
        Mp4Export3.getMp4FileExporter(outer).addVideo(outputMediaFormat);
    }
}
