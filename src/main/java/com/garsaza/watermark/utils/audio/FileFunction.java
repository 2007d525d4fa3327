package com.garsaza.watermark.utils.audio;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * File stream helpers for the audio tools.
 */
public class FileFunction {
    private static final String TAG = "FileFunction";

    /**
     * A buffered stream that overwrites the file, or null when it can't be opened.
     */
    public static OutputStream getBufferedOutputStreamFromFile(String path) {
        try {
            return new BufferedOutputStream(new FileOutputStream(path));
        } catch (FileNotFoundException e) {
            Log.e(TAG, "open " + path + " fail: " + e.getMessage());
            return null;
        }
    }
}
