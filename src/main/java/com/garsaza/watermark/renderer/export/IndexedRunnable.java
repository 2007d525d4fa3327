/*
 * Dispatches one fixed call on a stored target when run, chosen by an integer type code: finishing
 * audio or video, extracting AAC or H.264 samples, or pushing AAC frames. The target is cast at
 * run time, so its class must match the one the type selects.
 */
package com.garsaza.watermark.renderer.export;

/**
 * Runs one of several tasks on its target, selected by type.
 */
public final class IndexedRunnable implements Runnable {
    public final int type;
    public final Object target;

    public IndexedRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 0:
                ((Mp4Export3AudioListener) target).finishAudio();
                return;
            case 1:
                ((Mp4Export3VideoListener) target).finishVideo();
                return;
            case 2:
                ((AACFileExtract) target).extractLoop();
                return;
            case 3:
                ((AACFileProvider) target).pushAacFrames();
                return;
            // Every type other than 0 to 3 lands here.
            default:
                ((H264FileExtract) target).extractSamples();
                return;
        }
    }
}
