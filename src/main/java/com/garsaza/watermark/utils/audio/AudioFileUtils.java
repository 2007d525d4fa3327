/*
 * Small file helpers: checkFileExist is true only for a non-empty path that names a regular file,
 * and deleteFile skips empty paths and absent files and ignores the delete result.
 */
package com.garsaza.watermark.utils.audio;

import android.text.TextUtils;

import java.io.File;

/**
 * Existence checks and deletion for the audio tools' temporary files.
 */
public class AudioFileUtils {

    public static boolean checkFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteFile(new File(path));
        }
    }

    public static void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }
}
