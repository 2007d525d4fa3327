/*
 * Syncs a download's status from the in-memory list entry that has the same id.
 */
package com.garsaza.watermark.tools.extract.model

import android.util.Log
import com.garsaza.watermark.bean.DownBean

internal class CheckDataAction(private val model: DownloadViewModel, private val d: DownBean) {
    /**
     * The result is null when no entry matches; otherwise it is the return value of Log.i.
     */
    suspend operator fun invoke(): Int? = model.dataFlow.value.find { it.id == d.id }?.let {
        d.copyStatus(it)
        Log.i("DownloadViewModel", "d.downloadStatus =  " + d.downloadStatus)
    }
}
