package com.garsaza.watermark.host;

import android.graphics.Bitmap;

import com.ixletro.nativetool.OpenGLES;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in, under Robolectric, for libnative_tool behind {@link OpenGLES}: glReadPixelsToBitmap is a GPU
 * read-back, and the host has no GPU. A plain stand-in that lets the code run on: the bitmap keeps its pixels.
 */
@Implements(OpenGLES.class)
public class ShadowOpenGLES {
    @Implementation
    protected static void __staticInitializer__() {
        // no System.loadLibrary("native_tool")
    }

    @Implementation
    protected static void glReadPixelsToBitmap(Bitmap mBitmap) {
    }
}
