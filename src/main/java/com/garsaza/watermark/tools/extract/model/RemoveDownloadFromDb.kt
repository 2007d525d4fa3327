/*
 * Deletes the download's database record, built by wrapDBBean, through the shared DbHelper
 * instance.
 */
package com.garsaza.watermark.tools.extract.model

import com.garsaza.watermark.BaseApplication
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.db.DbHelper

suspend fun removeDownloadFromDb(d: DownBean) {
    DbHelper.getInstance(BaseApplication.instance).remove(d.wrapDBBean())
}
