package com.bumptech.glide.load.resource.bitmap;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.VibrationEffect;

import androidx.annotation.RequiresApi;

/**
 * Outline helpers for the API 26+ branches of the app's code.
 */
public final class Api26Utils {

    private Api26Utils() {
    }

    /**
     * Seeks to the frame nearest the given millisecond, not only to a sync frame.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void seekToClosest(MediaPlayer mediaPlayer, long timeMs) {
        mediaPlayer.seekTo(timeMs, MediaPlayer.SEEK_CLOSEST);
    }

    /**
     * The 50 ms tap that older devices get from vibrate(50).
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static VibrationEffect createTapVibration() {
        return VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
    }
}
