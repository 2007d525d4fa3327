/*
 * Builds an identifier for a file from MD5Utils.calculateMd5Str, falling back to a name-and-size
 * key or a caller default when that call throws IOException.
 */
package com.garsaza.watermark.utils;

import java.io.File;
import java.io.IOException;

public class LocalIdMakerUtils {

    public static String getId(String filePath) {
        String id;
        try {
            id = MD5Utils.calculateMd5Str(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            // A name hashing to 42 with 1024 bytes gives "42_1024"; a missing file has length 0.
            id = new File(filePath).getName().hashCode() + "_" + new File(filePath).length();
        }
        return id;
    }

    public static String getId(String filePath,String defaultId) {
        String id = defaultId;
        try {
            id = MD5Utils.calculateMd5Str(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return id;
    }
}
