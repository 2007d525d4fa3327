/*
 * Moves a finished download from its cache path to its file path, returning the copy result after
 * the cache file is deleted.
 */
package com.garsaza.watermark.tools.extract.model

import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.utils.FileUtils

suspend fun copyCachedFileOnSuccess(d: DownBean): Boolean =
    FileUtils.copyFile(d.fileCachePath, d.filePath).also {
        FileUtils.deleteFile(d.fileCachePath)
    }
