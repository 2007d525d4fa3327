package com.garsaza.watermark.host;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in, under Robolectric, for the Bitmap/Mat copies of {@link Utils}, whose natives (nBitmapToMat2,
 * nMatToBitmap2) only OpenCV's Android build has: the JVM build's libopencv_java lacks them. As on Android, a Mat
 * holds the bitmap as 8-bit RGBA (CV_8UC4), premultiplied unless asked otherwise; a 1- or 3-channel Mat is
 * widened to RGBA on the way back. Pixels go through Bitmap.getPixels/setPixels and Mat.get/put.
 */
@Implements(Utils.class)
public class ShadowOpenCvUtils {

    @Implementation
    protected static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int a = pixels[i] >>> 24;
            int[] c = {(pixels[i] >> 16) & 0xff, (pixels[i] >> 8) & 0xff, pixels[i] & 0xff};
            for (int k = 0; k < 3; k++) {
                rgba[i * 4 + k] = (byte) (unPremultiplyAlpha ? c[k] : (c[k] * a + 127) / 255);
            }
            rgba[i * 4 + 3] = (byte) a;
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    @Implementation
    protected static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
        Mat src = mat;
        if (mat.channels() != 4) {
            src = new Mat();
            Imgproc.cvtColor(mat, src, mat.channels() == 1 ? Imgproc.COLOR_GRAY2RGBA : Imgproc.COLOR_RGB2RGBA);
        }
        int w = src.cols();
        int h = src.rows();
        byte[] rgba = new byte[w * h * 4];
        src.get(0, 0, rgba);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int a = rgba[i * 4 + 3] & 0xff;
            int color = a << 24;
            for (int k = 0; k < 3; k++) {
                int c = rgba[i * 4 + k] & 0xff;
                // setPixels takes plain colours: a premultiplied Mat is divided back out
                if (!premultiplyAlpha && a > 0 && a < 255) {
                    c = Math.min(255, (c * 255 + a / 2) / a);
                }
                color |= c << (16 - 8 * k);
            }
            pixels[i] = color;
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
