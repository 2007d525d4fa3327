/*
 * Starts one subtitle download. When offline, it shows a toast, sets the fail flag and returns;
 * when the target file already exists, it emits status 6 and returns. Otherwise, once canStart
 * allows it, it clears a failed attempt's cache, emits status 1 and collects the repository flow.
 * Each cached file goes to collectSubtitle and any error goes to markSubtitleFailed.
 */
package com.garsaza.watermark.tools.extract.model

import android.util.Log

import com.garsaza.watermark.R
import com.garsaza.watermark.base.kt.CommonApp
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.db.bean.DBDispatchers
import com.garsaza.watermark.utils.FileUtils
import com.garsaza.watermark.utils.ToastUtil

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

suspend fun DownloadViewModel.startSubtitleDownload(index: DownBean, hasNetwork: Boolean) {
    if (!hasNetwork) {
        ToastUtil.showCustomTextCenter(
            CommonApp.context.getString(R.string.tips_overseas_network)
        )
        setFailFlag(index, 2)
        return
    }
    if (FileUtils.isFileExists(index.filePath)) {
        index.downloadStatus = 6
        _downloadStatusFlow.emit(index)
        checkSuccessStatus(index)
        return
    }
    if (canStart(index) == false) return
    Log.d("DownloadViewModel", "setData d.downloadID ${index.downloadID}")
    // A retry after failure (status 4) first deletes the cached file of the failed attempt.
    if (index.downloadStatus == 4) {
        withContext(DBDispatchers.DB) { deleteSubtitleCache(index) }
    }
    index.downloadStatus = 1
    _downloadStatusFlow.emit(index)
    // collectLatest cancels a collectSubtitle call that is still running if the flow emits a newer
    // cache file.
    repository.downloadSubtitle(index.url, index.downloadCacheDir, index.downloadName)
        .catch { markSubtitleFailed(index) }
        .collectLatest { cacheFile -> collectSubtitle(index, cacheFile) }
}
