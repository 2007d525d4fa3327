/*
 * Acts on the result of the network check for one download. Without access, it shows a toast and
 * sets fail flag 2. With access, it starts only the downloads whose checks pass. If the output
 * file already exists, it sets status 6, emits it and runs the success check instead.
 */
package com.garsaza.watermark.tools.extract.model

import com.garsaza.watermark.R
import com.garsaza.watermark.base.kt.CommonApp
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.manager.WMDownloadManager
import com.garsaza.watermark.utils.FileUtils
import com.garsaza.watermark.utils.ToastUtil

suspend fun DownloadViewModel.handleGoogleNetStatus(it: Boolean, dd: DownBean) {
    if (!it) {
        ToastUtil.showCustomTextCenter(
            CommonApp.context.getString(R.string.tips_overseas_network)
        )
        setFailFlag(dd, 2)
    } else {
        if (!FileUtils.isFileExists(dd.filePath)) {
            // 视频不含音频时，分别下载视频和音频
            if (dd.isNoAudioVideo) {
                // 检查视频下载
                if (canVideoStart(dd)) {
                    // Video and audio are checked separately, so either, both or neither may
                    // start.
                    WMDownloadManager.getInstance().startDownloader(dd.downloadID)
                }
                // 检查音频下载
                if (canAudioStart(dd)) {
                    WMDownloadManager.getInstance().startDownloader(dd.audioDownloadID)
                }
            } else {
                if (canStart(dd)) {
                    WMDownloadManager.getInstance().startDownloader(dd.downloadID)
                }
            }
        } else {
            // 文件已存在
            dd.downloadStatus = 6
            // The status is emitted before checkSuccessStatus runs on the same bean.
            _downloadStatusFlow.emit(dd)
            checkSuccessStatus(dd)
        }
    }
}
