/*
 * File filter that accepts every path, whether file or directory, unconditionally.
 */
package com.garsaza.watermark.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * 全部文件筛选
 */
class AcceptAllFileFilter implements FileFilter {

    @Override
    public boolean accept(File pathname) {
        return true;
    }
}
