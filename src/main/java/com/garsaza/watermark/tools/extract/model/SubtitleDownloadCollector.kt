/*
 * Finishes a subtitle download by copying the cached file on the IO dispatcher and saving it only
 * if the copy succeeded. It then sets status 6 on success or 4 on failure, emits the item and
 * checks overall success.
 */
package com.garsaza.watermark.tools.extract.model

import android.util.Log

import com.garsaza.watermark.bean.DownBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DownloadViewModel.collectSubtitle(
    index: DownBean,
    cacheFile: String
) {
    val success = withContext(Dispatchers.IO) {
        copySubtitleToDownload(cacheFile, index)
    }
    if (success) {
        saveToDBAndSystem(index)
    }
    index.downloadStatus = if (success) 6 else 4
    Log.i("DownloadViewModel", "onSuccess emit index:$index")
    _downloadStatusFlow.emit(index)
    checkSuccessStatus(index)
}
