/*
 * Moves the file at byteArrays to d.filePath, returning false if the source is missing.
 */
package com.garsaza.watermark.tools.extract.model

import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.utils.FileUtils

suspend fun DownloadViewModel.copySubtitleToDownload(
    byteArrays: String,
    d: DownBean
) =
    if (FileUtils.isFileExists(byteArrays)) {
        // apply deletes the source after the copy, whatever the copy's result.
        val ifDone = FileUtils.copyFile(byteArrays, d.filePath).apply {
            FileUtils.deleteFile(byteArrays)
        }
        ifDone
    } else {
        false
    }
