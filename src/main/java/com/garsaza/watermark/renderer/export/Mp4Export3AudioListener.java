/*
 * Routes AACFileProvider events into Mp4Export3 through its static accessors. Output formats go to
 * the muxer and timestamps go to progress. Completion or failure stops the provider, marks audio
 * finished and calls endDeal.
 */
package com.garsaza.watermark.renderer.export;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

class Mp4Export3AudioListener implements IFileExporterListener {
    public final Mp4Export3 outer;

    public Mp4Export3AudioListener(Mp4Export3 outer2) {
        outer = outer2;
    }

    /**
     * Runs on the main thread. The log shows the flag's value before it is set.
     */
    void finishAudio() {
        Mp4Export3.getAacFileProvider(outer).stop();
        Log.e("Mp4Export3", "aacFileProvider mAudioFinish = " + Mp4Export3.isAudioFinish(outer));
        Mp4Export3.markAudioFinish(outer);
        Mp4Export3.endDealWithError(outer, null);
    }

    @Override
    public void onFail(String msg) {
        // Unlike onFinish, this runs at once on the calling thread and passes msg on, so it
        // becomes the export error.
        Log.i("Mp4Export3", "audioProcess onFail");
        Mp4Export3.getAacFileProvider(outer).stop();
        Mp4Export3.markAudioFinish(outer);
        Mp4Export3.endDealWithError(outer, msg);
    }

    @Override
    public void onFinish() {
        // 切到主线程收尾
        new Handler(Looper.getMainLooper()).post(this::finishAudio);
    }

    @Override
    public void onOutputFormat(MediaFormat outputMediaFormat) {
        Mp4Export3.getMp4FileExporter(outer).addAudio(outputMediaFormat);
    }

    @Override
    public void onProgress(long presentationTimeUs) {
        Mp4Export3.updateProgress(outer, presentationTimeUs);
    }
}
