/*
 * Does nothing if it is false. Otherwise it resolves the stored download and passes each network
 * check result to handleGoogleNetStatus.
 */
package com.garsaza.watermark.tools.extract.model

import com.garsaza.watermark.bean.DownBean

import kotlinx.coroutines.flow.collectLatest

suspend fun DownloadViewModel.startDownloadAfterCheck(
    it: Boolean,
    d: DownBean
) {
    if (!it) {
        return
    }
    val dd = findDownload(d)
    //检测外网后开始下载
    checkGoogleNet(d.needLadder).collectLatest {
        handleGoogleNetStatus(it, dd)
    }
}
