/*
 * Null-safe check that treats a null list as empty.
 */
package com.garsaza.watermark.utils;

import java.util.List;

public class ListUtils {
    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }
}
