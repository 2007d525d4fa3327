/*
 * Removes a download entirely: it deletes the database record, drops the item from the in-memory
 * list and resets its status. It then notifies status subscribers and posts the new list size.
 */
package com.garsaza.watermark.tools.extract.model

import com.garsaza.watermark.BaseApplication
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.db.DbHelper
import com.garsaza.watermark.event.DownloadListCountEvent
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus

internal class OnRemoveAction(private val ref: Ref.ObjectRef<DownBean>, private val model: DownloadViewModel) {
    suspend operator fun invoke() {
        DbHelper.getInstance(BaseApplication.instance).remove(ref. element.wrapDBBean())
        val data = model.dataFlow.value
        val removeData = data.filter { !it.id.equals(ref.element.id) }
        model._dataFlow.emit(removeData)
        // The reset happens before the status emit, so subscribers receive the element in its
        // default state.
        model.setDefaultStatus(ref. element)
        model._downloadStatusFlow.emit(ref. element)
        EventBus.getDefault().post(DownloadListCountEvent(model.dataFlow.value.size))
    }
}
