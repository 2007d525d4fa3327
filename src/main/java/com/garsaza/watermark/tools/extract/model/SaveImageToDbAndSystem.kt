/*
 * Registers a downloaded image as a work for the current user. Paths already stored under type 1
 * are skipped. Otherwise it inserts an ImageBean row, copies the image into system media storage
 * and posts a refresh event.
 */
package com.garsaza.watermark.tools.extract.model

import com.garsaza.watermark.BaseApplication
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.bean.works.ImageBean
import com.garsaza.watermark.dao.WorkDBBeanDao
import com.garsaza.watermark.db.DbHelper
import com.garsaza.watermark.db.bean.WorkDBBean
import com.garsaza.watermark.event.RefreshWorksEvent
import com.garsaza.watermark.manager.UserManager
import com.garsaza.watermark.utils.FileUtils

import java.io.File

import org.greenrobot.eventbus.EventBus

suspend fun saveImageToDbAndSystem(d: DownBean) {
    val imagePath = d.filePath
    val download = DbHelper.getInstance(BaseApplication.instance)
        .search(UserManager.getInstance().id, WorkDBBean::class.java,
            WorkDBBeanDao.Properties.Type.eq(1),
            WorkDBBeanDao.Properties.Path.eq(imagePath)
        )
    // A match on type 1 and the same path ends the function, so repeated calls add no second row
    // and make no second system copy.
    if (!download.isEmpty()) return
    val work = ImageBean(File(imagePath), d.title, d.url)
    DbHelper.getInstance(BaseApplication.instance).insertOrReplace(work.wrapDBBean())
    // The file name passed on is taken from the image path itself.
    FileUtils.saveImageToSystem(
        BaseApplication.instance,
        imagePath,
        FileUtils.getFileAllName(imagePath)
    )
    // Subscribers receive a RefreshWorksEvent with 3 and the image path.
    EventBus.getDefault().post(RefreshWorksEvent(3, imagePath))
}
