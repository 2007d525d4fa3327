/*
 * Runs initData on each item, emits the whole list on the data flow, then posts its size as a
 * count event.
 */
package com.garsaza.watermark.tools.extract.model

import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.event.DownloadListCountEvent

import org.greenrobot.eventbus.EventBus

suspend fun DownloadViewModel.publishDownloadList(fileLists: MutableList<DownBean>) {
    fileLists.forEach {
        initData(it)
    }
    _dataFlow.emit(fileLists)
    EventBus.getDefault().post(DownloadListCountEvent(fileLists.size))
}
