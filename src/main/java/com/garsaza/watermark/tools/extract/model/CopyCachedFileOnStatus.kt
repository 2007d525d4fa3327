/*
 * Copies the cached download to its final file path, then deletes the cache file whether or not
 * the copy succeeded, and returns the copy's result.
 */
package com.garsaza.watermark.tools.extract.model

import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.utils.FileUtils

suspend fun copyCachedFileOnStatus(d: DownBean): Boolean =
    FileUtils.copyFile(d.fileCachePath, d.filePath).also {
        FileUtils.deleteFile(d.fileCachePath)
    }
