/*
 * Stores a download's database record for the current user, querying by id first and writing only
 * when no matching row exists.
 */
package com.garsaza.watermark.tools.extract.model

import com.garsaza.watermark.BaseApplication
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.dao.DownloadDBBeanDao
import com.garsaza.watermark.db.DbHelper
import com.garsaza.watermark.db.bean.DownloadDBBean
import com.garsaza.watermark.manager.UserManager

internal class AddToDbAction(private val d: DownBean) {
    suspend operator fun invoke() {
        val downloadDBBean = d.wrapDBBean()
        val db = DbHelper.getInstance(BaseApplication.instance).searchByUser(
            UserManager.getInstance().id,
            DownloadDBBean::class.java,
            DownloadDBBeanDao.Properties.Id.eq(downloadDBBean.id)
        )
        // An existing row for this id is therefore never overwritten, even though insertOrReplace
        // is used.
        if (db.isEmpty()) {
            DbHelper.getInstance(BaseApplication.instance).insertOrReplace(downloadDBBean)
        }
    }
}
