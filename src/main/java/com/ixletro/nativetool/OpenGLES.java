/*
 * Loads the native_tool library the first time the class is used and declares one native method
 * that takes a Bitmap.
 */
package com.ixletro.nativetool;

import android.graphics.Bitmap;

public class OpenGLES {
    static {
        System.loadLibrary("native_tool");
    }

    public static native void glReadPixelsToBitmap(Bitmap mBitmap);
}
