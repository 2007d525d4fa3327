/*
 * Decides whether a download's final file is in place, merging separate video and audio tracks
 * when needed. True means the final file already existed, or a merge produced output larger than
 * the video track. False covers missing tracks or a merge that is too small. It also covers an
 * exception, which additionally resets d's statuses, sizes and progress. The temporary path is
 * cleared both before merging and in the finally block.
 */
package com.garsaza.watermark.tools.extract.model

import android.util.Log
import com.garsaza.watermark.R
import com.garsaza.watermark.base.kt.CommonApp
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.utils.FileUtils
import com.garsaza.watermark.utils.ToastUtil

internal class MergeStatusAction(private val d: DownBean) {
    suspend operator fun invoke(): Boolean {
        var mergeSuccess = false
        try {
            if (FileUtils.isFileExists(d.filePath)) {
                Log.i("DownloadViewModel", "FileUtils.isFileExists(d.filePath)")
                mergeSuccess = true
            } else if (FileUtils.isFileExists(d.videoFilePath) && FileUtils.isFileExists(
                    d.audioFilePath
                )
            ) {
                // Clears leftover output from an earlier attempt before merging into the same
                // path.
                FileUtils.deleteFile(d.tempFilePath)
                Log.i("DownloadViewModel", "d.videoFilePath")
                FileUtils.mergerVideoAndAudio(
                    d.videoFilePath,
                    d.audioFilePath,
                    d.tempFilePath
                )
                // A merged file no larger than the video track alone counts as a failed merge
                if (FileUtils.getFileSize(d.tempFilePath) > FileUtils.getFileSize(d.videoFilePath)) {
                    // For example, a 10 MB video track with 12 MB of merged output passes, while
                    // 10 MB of output fails.
                    FileUtils.deleteFile(d.videoFilePath)
                    FileUtils.deleteFile(d.audioFilePath)
                    FileUtils.renameTo(d.tempFilePath, d.downloadName, true)
                    mergeSuccess = true
                } else {
                    // The source tracks are deleted on failure too, so a later call finds neither
                    // track and returns false.
                    FileUtils.deleteFile(d.videoFilePath)
                    FileUtils.deleteFile(d.audioFilePath)
                }
            }
        } catch (e: Exception) {
            ToastUtil.showCustomTextCenter(CommonApp.context.getString(R.string.text_merge_fail))
            d.downloadStatus = 4
            d.errorType = 0
            d.videoDownloadStatus = 4
            d.currentSize = 0L
            d.audioDownloadStatus = 4
            d.audioCurrentSize = 0L
            d.progress = 0
        } finally {
            FileUtils.deleteFile(d.tempFilePath)
        }
        return mergeSuccess
    }
}
