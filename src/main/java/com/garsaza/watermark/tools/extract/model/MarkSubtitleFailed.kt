/*
 * Sets the download to status 4, logs it and emits it on the status flow.
 */
package com.garsaza.watermark.tools.extract.model

import android.util.Log

import com.garsaza.watermark.bean.DownBean

suspend fun DownloadViewModel.markSubtitleFailed(d: DownBean) {
    d.downloadStatus = 4
    Log.i("DownloadViewModel", "fail emit index:$d")
    _downloadStatusFlow.emit(d)
}
