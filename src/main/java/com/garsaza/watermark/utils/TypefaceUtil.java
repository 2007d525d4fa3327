/*
 * Resolves a font path to a Typeface. Empty paths give the default, paths containing
 * "common/typefaces" or "fontserver" are read from the file system, and any other path is loaded
 * from the app's assets.
 */
package com.garsaza.watermark.utils;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.garsaza.watermark.BaseApplication;

public class TypefaceUtil {
    public static Typeface getTypeface(String path) {
        Typeface typeface;
        if (TextUtils.isEmpty(path)) {
            typeface = Typeface.DEFAULT;
        } else if (path.contains("common/typefaces") || path.contains("fontserver")) {
            // A missing file or a failed load falls back to Typeface.DEFAULT rather than throwing.
            if (FileUtils.isFileExists(path)) {
                try {
                    typeface = Typeface.createFromFile(path);
                } catch (Exception e) {
                    typeface = Typeface.DEFAULT;
                }
            } else {
                typeface = Typeface.DEFAULT;
            }
        } else {
            // Asset paths have no existence check or catch, so any exception from createFromAsset
            // reaches the caller.
            typeface = Typeface.createFromAsset(BaseApplication.instance.getAssets(), path);
        }
        return typeface;
    }
}
