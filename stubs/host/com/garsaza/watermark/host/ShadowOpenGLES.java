package com.garsaza.watermark.host;

import android.graphics.Bitmap;

import com.ixletro.nativetool.OpenGLES;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in, under Robolectric, for libnative_tool behind {@link OpenGLES}: glReadPixelsToBitmap is a GPU
 * read-back, and the host has no GPU. It copies the picture that this thread's GL context last latched from a
 * SurfaceTexture (ShadowFrameSurfaceTexture), scaled to the bitmap; with none, the bitmap keeps its pixels.
 */
@Implements(OpenGLES.class)
public class ShadowOpenGLES {
    @Implementation
    protected static void __staticInitializer__() {
        // no System.loadLibrary("native_tool")
    }

    @Implementation
    protected static void glReadPixelsToBitmap(Bitmap mBitmap) {
        Bitmap picture = ShadowFrameSurfaceTexture.latched();
        if (picture == null) {
            return;
        }
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        int[] pixels = new int[w * h];
        Bitmap.createScaledBitmap(picture, w, h, true).getPixels(pixels, 0, w, 0, 0, w, h);
        mBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
