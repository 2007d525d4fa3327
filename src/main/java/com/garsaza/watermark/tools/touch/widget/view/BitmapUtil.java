/*
 * Loads an image file as a bitmap for a watermark and works out the size it should be shown at,
 * writing that size into the given layout attributes. Bitmaps are shared per path through
 * ResourceManager. On a cache miss the file is decoded with subsampling, turned upright from its
 * EXIF orientation and stored. On a hit, only the file's bounds and orientation are read again to
 * recompute the display size. Either way the display size fits the upright image inside a third of
 * the given width and height.
 */
package com.garsaza.watermark.tools.touch.widget.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    public static Bitmap createBitmap(String path, int startWidth, int startHeight, ImageLayoutAttributes layoutAttributes) {
        Matrix matrix = null;
        // A cached bitmap was stored already rotated by the miss branch, so it is reused here
        // without a matrix.
        Bitmap bitmap = ResourceManager.getInstance().getShareBitmap(path);
        float inWidth = 0;
        float inHeight = 0;
        ExifInterface exif = null;
        if (bitmap != null) {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // A bounds-only decode reads the pixel size without allocating pixels.
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, newOpts);
            inWidth = newOpts.outWidth;
            inHeight = newOpts.outHeight;
            try {
                exif = new ExifInterface(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (exif != null) {
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                Log.i(TAG, "getAttributeInt orientation = " + orientation);
                switch (orientation) {
                    // A quarter turn swaps width and height so that the fit below uses the upright
                    // shape.
                    case ExifInterface.ORIENTATION_ROTATE_90:
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        inWidth = newOpts.outHeight;
                        inHeight = newOpts.outWidth;
                        break;
                    default:
                        break;
                }
            }
            //得到压缩比
            int displayWidth = startWidth / 3;
            int displayHeight = startHeight / 3;
            // Both ratios are float because inWidth and inHeight are float, and taking the smaller
            // keeps the aspect ratio. Example: a start size of 1080x1920 gives 360x640; a
            // 4000x3000 image gives min(0.09, 0.213) = 0.09, so 360x270.
            float scale = Math.min(displayWidth / inWidth, displayHeight / inHeight);
            inWidth = inWidth * scale;
            inHeight = inHeight * scale;
        } else {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, newOpts);
            inWidth = newOpts.outWidth;
            inHeight = newOpts.outHeight;
            matrix = new Matrix();
            try {
                exif = new ExifInterface(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // With no readable EXIF data the image is treated as upright.
            int orientation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) : ExifInterface.ORIENTATION_NORMAL;
            int rotationAngle = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    inWidth = newOpts.outHeight;
                    inHeight = newOpts.outWidth;
                    matrix.postRotate(90);
                    break;
                // A half turn keeps width and height as they are but still needs the matrix
                // rotation.
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    inWidth = newOpts.outWidth;
                    inHeight = newOpts.outHeight;
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    inWidth = newOpts.outHeight;
                    inHeight = newOpts.outWidth;
                    matrix.postRotate(270);
                    break;
                default:
                    break;
            }
            // The bounds are known now, so the next decode loads the pixels.
            newOpts.inJustDecodeBounds = false;
            //得到压缩比
            int displayWidth = startWidth / 3;
            int displayHeight = startHeight / 3;
            float scale = Math.min(displayWidth / inWidth, displayHeight / inHeight);
            inWidth = inWidth * scale;
            inHeight = inHeight * scale;
            // For quarter turns the stored width is compared with the target height and vice
            // versa, matching the upright shape. Integer division: a 4000x3000 file against
            // 1080x1920 gives max(3, 1) = 3.
            if (rotationAngle == 90 || rotationAngle == 270) {
                newOpts.inSampleSize = (int) Math.max(newOpts.outHeight / startWidth, newOpts.outWidth / startHeight);
            } else {
                newOpts.inSampleSize = (int) Math.max(newOpts.outWidth / startWidth, newOpts.outHeight / startHeight);
            }
            // Values of 4 and above become 2; for example, 8000 wide against 1080 gives 7, which
            // becomes 2. BitmapFactory rounds other values down to a power of two, so 3 also
            // decodes at 2.
            if (newOpts.inSampleSize >= 4) {
                newOpts.inSampleSize = 2;
            }
            bitmap = BitmapFactory.decodeFile(path, newOpts);
            if (rotationAngle > 0 && bitmap != null) {
                // Rotating creates a new bitmap, so the unrotated one is recycled and only the
                // upright one is cached.
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                bitmap = rotatedBitmap;
            }
            if (bitmap != null) {
                ResourceManager.getInstance().putShareBitmap(path, bitmap);
            }
        }
        // This is the display size, not the bitmap's pixel size, and it is written even when
        // decoding returned null.
        layoutAttributes.getSizeF().set(inWidth, inHeight);
        return bitmap;
    }
}
