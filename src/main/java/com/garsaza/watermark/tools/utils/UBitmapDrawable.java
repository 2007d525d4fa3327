/*
 * Decodes an image file into a downsampled bitmap turned upright by its EXIF orientation, and
 * draws the whole bitmap stretched into the drawable's bounds. It first reads only the image size,
 * then the orientation, then picks a sample size, decodes, and rotates with a matrix when needed.
 * getAdjustScale exposes the chosen sample size.
 */
package com.garsaza.watermark.tools.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

public class UBitmapDrawable extends Drawable {

    private static final String TAG = "CoverDrawable";
    private Bitmap bitmap;
    private float adjustScale = 1;
    private Rect srcRect;

    public UBitmapDrawable(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        float width = opts.outWidth;
        float height = opts.outHeight;
        Matrix matrix = new Matrix();
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);// 根据图片的filepath获取到一个ExifInterface的对象
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the EXIF data cannot be read, orientation falls back to normal and no rotation is
        // applied.
        int reverse = exif != null
                ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                : ExifInterface.ORIENTATION_NORMAL;
        int oritation = 0;
        switch (reverse) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                oritation = 90;
                matrix.postRotate(90);
                float temp = width;
                width = height;
                height = temp;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                oritation = 180;
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                oritation = 270;
                float temp1 = width;
                width = height;
                height = temp1;
                matrix.postRotate(270);
                break;
            default:
                oritation = 0;
                break;
        }
        // inSampleSize starts at 0, so for a non-empty image the first check divides by zero,
        // yields infinity and raises it to 1. The loop stops as soon as either side is at most
        // 1080: for 4000x3000, sample 2 gives 2000x1500 and sample 3 gives 1333x1000, so it stops
        // at 3.
        int maxLength = 1080;
        // 宽高都超过上限时逐步加大采样率
        while (width / opts.inSampleSize > maxLength && height / opts.inSampleSize > maxLength) {
            opts.inSampleSize++;
        }
        opts.inJustDecodeBounds = false;
        adjustScale = opts.inSampleSize;
        bitmap = BitmapFactory.decodeFile(path, opts);
        if (oritation > 0) {
            // The rotated copy is a new bitmap; the source is recycled only when createBitmap did
            // not return the same object.
            Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (temp != bitmap) {
                bitmap.recycle();
            }
            bitmap = temp;
        }
        // The source rectangle covers the whole final bitmap, so draw scales all of it into
        // getBounds().
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public static UBitmapDrawable createFromPath(String path) {
        return new UBitmapDrawable(path);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawBitmap(bitmap, srcRect, getBounds(), null);
    }

    public float getAdjustScale() {
        return adjustScale;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    /**
     * 释放资源
     */
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
