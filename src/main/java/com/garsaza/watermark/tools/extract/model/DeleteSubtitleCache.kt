/*
 * Deletes the download's cache file and returns what FileUtils.deleteFile reports.
 */
package com.garsaza.watermark.tools.extract.model

import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.utils.FileUtils

suspend fun DownloadViewModel.deleteSubtitleCache(it: DownBean) =
    FileUtils.deleteFile(it.fileCachePath)
