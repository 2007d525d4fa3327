/*
 * Media callback that only logs the result of merging video and audio under the "FileUtils" tag
 * and ignores progress.
 */
package com.garsaza.watermark.utils;

import android.util.Log;

import com.media.MediaListener;

class MergeVideoAudioListener implements MediaListener{


    @Override
    public void onFail(String error) {
        Log.i("FileUtils","mergerVideoAndAudio fail error = "+error);
    }

    @Override
    public void onSuccess() {
        Log.i("FileUtils","mergerVideoAndAudio onSuccess");
    }

    @Override
    public void onProgress(long current) {

    }
}
