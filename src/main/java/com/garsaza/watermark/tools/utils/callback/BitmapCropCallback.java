/*
 * Crop outcome callbacks: success delivers the result Uri with four integers, failure the
 * Throwable.
 */
package com.garsaza.watermark.tools.utils.callback;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * 功能：剪裁回调
 */
public interface BitmapCropCallback {

    void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(@NonNull Throwable t);

}
