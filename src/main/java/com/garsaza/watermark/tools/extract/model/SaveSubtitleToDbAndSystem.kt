/*
 * Registers a downloaded subtitle file as a work for the current user. Paths already stored under
 * type 4 are skipped. Otherwise it inserts a SubtitleBean row named with the language and title,
 * copies the file into system storage and posts a refresh event.
 */
package com.garsaza.watermark.tools.extract.model

import com.garsaza.watermark.BaseApplication
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.bean.works.SubtitleBean
import com.garsaza.watermark.dao.WorkDBBeanDao
import com.garsaza.watermark.db.DbHelper
import com.garsaza.watermark.db.bean.WorkDBBean
import com.garsaza.watermark.event.RefreshWorksEvent
import com.garsaza.watermark.manager.UserManager
import com.garsaza.watermark.utils.FileUtils

import java.io.File

import org.greenrobot.eventbus.EventBus

suspend fun saveSubtitleToDbAndSystem(d: DownBean) {
    val subtitlePath = d.filePath
    val download = DbHelper.getInstance(BaseApplication.instance)
        .search(UserManager.getInstance().id, WorkDBBean::class.java,
            WorkDBBeanDao.Properties.Type.eq(4),
            WorkDBBeanDao.Properties.Path.eq(subtitlePath)
        )
    // A match on type 4 and the same path ends the function before anything is written.
    if (!download.isEmpty()) return
    // The stored name joins language and title with an underscore, so language "en" and title
    // "Intro" give "en_Intro".
    val work =
        SubtitleBean(File(subtitlePath), "${d.language}_${d.title}", d.url)
    DbHelper.getInstance(BaseApplication.instance).insertOrReplace(work.wrapDBBean())
    FileUtils.saveSubtitleToSystem(
        BaseApplication.instance,
        subtitlePath,
        FileUtils.getFileAllName(subtitlePath)
    )
    // Subscribers receive a RefreshWorksEvent with 4 and the subtitle path.
    EventBus.getDefault().post(RefreshWorksEvent(4, subtitlePath))
}
