/*
 * Records a downloaded video only once. It reads the duration, then looks for an existing type 2
 * work at the same path for the current user. Only when none is found does it store a VideoBean,
 * call saveVideoToSystem and post a works refresh event.
 */
package com.garsaza.watermark.tools.extract.model

import android.text.TextUtils
import android.util.Log

import com.garsaza.watermark.BaseApplication
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.bean.works.VideoBean
import com.garsaza.watermark.dao.WorkDBBeanDao
import com.garsaza.watermark.db.DbHelper
import com.garsaza.watermark.db.bean.WorkDBBean
import com.garsaza.watermark.event.RefreshWorksEvent
import com.garsaza.watermark.manager.UserManager
import com.garsaza.watermark.utils.FileUtils
import com.garsaza.watermark.utils.MediaUtils
import com.garsaza.watermark.utils.SharePreUtils

import java.io.File

import org.greenrobot.eventbus.EventBus

suspend fun DownloadViewModel.saveVideoToDbAndSystem2(it: DownBean) {
    val filePath = it.filePath
    val duration = MediaUtils.getVideoDuration(filePath)
    // The duration is written back onto the DownBean and also used for the record.
    it.duration = duration
    val search = DbHelper.getInstance(BaseApplication.instance).search(
        UserManager.getInstance().getId(),
        WorkDBBean::class.java,
        WorkDBBeanDao.Properties.Type.eq(2),
        WorkDBBeanDao.Properties.Path.eq(filePath)
    )
    // A matching record means the video was already saved, so nothing is repeated.
    if (search.isEmpty()) {
        Log.i("VideoDownloadFragment", "is Empty filePath = ${filePath}")
        var quality = ""
        // The title gets a quality prefix only when the HD setting is on, hdUrl is non-empty and
        // yutobue is false. For example, quality 1080 and title Clip give 1080_Clip.
        if (SharePreUtils.getBoolean("key_hd_quality", false)) {
            if (!TextUtils.isEmpty(it.hdUrl)) {
                if (!it.yutobue) {
                    quality = "${it.quality}_"
                }
            }
        }
        val videoBean = VideoBean(
            File(filePath),
            duration,
            "$quality${it.title}",
            it.userUrl
        )
        DbHelper.getInstance(BaseApplication.instance).insertOrReplace(
            videoBean.wrapDBBean()
        )
        FileUtils.saveVideoToSystem(
            BaseApplication.instance, filePath,
            FileUtils.getFileAllName(filePath)
        )
        //刷新作品库
        EventBus.getDefault()
            .post(RefreshWorksEvent(1, filePath))
    }
}
