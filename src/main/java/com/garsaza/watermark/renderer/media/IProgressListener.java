/*
 * Lifecycle callbacks for a coding job: start, progress as a value against a maximum, failure with
 * a code and message, the output MediaFormat, and completion. SampleProgressListener implements
 * each as a no-op.
 */
package com.garsaza.watermark.renderer.media;

import android.media.MediaFormat;

public interface IProgressListener {
    void onStart();

    void onProgress(long progress, long max);

    void onFail(int code, String msg);

    void onFormatOutput(MediaFormat mMediaFormat);

    void OnCompletion();

    class SampleProgressListener implements IProgressListener {

        @Override
        public void onFormatOutput(MediaFormat mMediaFormat) {
        }

        @Override
        public void onProgress(long progress, long max) {
        }

        @Override
        public void onFail(int code, String msg) {
        }

        @Override
        public void OnCompletion() {
        }

        @Override
        public void onStart() {
        }
    }
}
