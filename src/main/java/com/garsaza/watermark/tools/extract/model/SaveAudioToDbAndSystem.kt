/*
 * Registers a downloaded audio file as a work for the current user. Paths already stored under
 * type 3 are skipped. Otherwise it records the duration, inserts an AudioBean row, copies the file
 * into system media storage and posts a refresh event.
 */
package com.garsaza.watermark.tools.extract.model

import com.garsaza.watermark.BaseApplication
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.bean.works.AudioBean
import com.garsaza.watermark.dao.WorkDBBeanDao
import com.garsaza.watermark.db.DbHelper
import com.garsaza.watermark.db.bean.WorkDBBean
import com.garsaza.watermark.event.RefreshWorksEvent
import com.garsaza.watermark.manager.UserManager
import com.garsaza.watermark.utils.FileUtils
import com.garsaza.watermark.utils.MediaUtils

import java.io.File

import org.greenrobot.eventbus.EventBus

suspend fun saveAudioToDbAndSystem(d: DownBean) {
    val audioPath = d.filePath
    // The duration is read before the duplicate check, so it is computed even when the function
    // returns early.
    val duration = MediaUtils.getAudioDuration(audioPath)
    val download = DbHelper.getInstance(BaseApplication.instance)
        .search(UserManager.getInstance().id, WorkDBBean::class.java,
            WorkDBBeanDao.Properties.Type.eq(3),
            WorkDBBeanDao.Properties.Path.eq(audioPath)
        )
    // Because the lookup is by type 3 and path, repeated calls for the same file change nothing.
    if (!download.isEmpty()) return
    // The duration is written back onto the DownBean only for newly registered audio.
    d.duration = duration
    val work = AudioBean(File(audioPath), duration, d.title, d.url)
    DbHelper.getInstance(BaseApplication.instance).insertOrReplace(work.wrapDBBean())
    FileUtils.saveAudioToSystem(
        BaseApplication.instance,
        audioPath,
        FileUtils.getFileAllName(audioPath)
    )
    // The event carries 2 and the path, and it is posted only after the insert and the system copy
    // have been called.
    EventBus.getDefault().post(RefreshWorksEvent(2, audioPath))
}
