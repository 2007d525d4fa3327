/*
 * Drops a finished download from the database and the in-memory list. It then notifies status
 * subscribers and posts the new list size.
 */
package com.garsaza.watermark.tools.extract.model

import com.garsaza.watermark.BaseApplication
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.db.DbHelper
import com.garsaza.watermark.event.DownloadListCountEvent
import org.greenrobot.eventbus.EventBus

internal class CheckSuccessStatusAction(private val model: DownloadViewModel, private val d: DownBean) {

    suspend operator fun invoke() {
        DbHelper.getInstance(BaseApplication.instance).remove(d.wrapDBBean())
        model._dataFlow.emit(model.dataFlow.value.filter { !it.id.equals(d.id) })
        model._downloadStatusFlow.emit(d)
        // The size is read after the _dataFlow emit, so the count already excludes d.
        EventBus.getDefault().post(DownloadListCountEvent(model.dataFlow.value.size))
    }
}
