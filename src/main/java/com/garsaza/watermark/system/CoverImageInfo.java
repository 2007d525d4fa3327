/*
 * Holds a cover bitmap together with the start time and duration it applies to.
 */
package com.garsaza.watermark.system;

import android.graphics.Bitmap;

public class CoverImageInfo {
    public long startTime;
    public long duration;
    public Bitmap bitmap;


    public CoverImageInfo(long startTime, long duration, Bitmap bitmap) {
        this.startTime = startTime;
        this.duration = duration;
        this.bitmap = bitmap;
    }
}
