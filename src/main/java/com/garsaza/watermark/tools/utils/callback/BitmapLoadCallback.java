/*
 * Bitmap load callbacks: success delivers the decoded Bitmap, its uCrop ExifInfo, an integer size,
 * the input path and an optional output path; failure delivers the exception.
 */
package com.garsaza.watermark.tools.utils.callback;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yalantis.ucrop.model.ExifInfo;

/**
 * 功能：bitmap 加载回调
 */
public interface BitmapLoadCallback {

    void onBitmapLoaded(@NonNull Bitmap bitmap, @NonNull ExifInfo exifInfo,
                        int originSize,
                        @NonNull String imageInputPath, @Nullable String imageOutputPath);

    void onFailure(@NonNull Exception bitmapWorkerException);

}
