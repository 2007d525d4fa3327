/*
 * Logs the error code and returns false, so MediaPlayer treats the error as unhandled and then
 * calls the completion listener.
 */
package com.garsaza.watermark.player.video;

import android.media.MediaPlayer;
import android.util.Log;

class ErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("VideoPlayerActivity", "onError what = " + what);
        return false;
    }
}
