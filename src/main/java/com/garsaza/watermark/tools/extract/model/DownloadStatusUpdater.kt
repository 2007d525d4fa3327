/*
 * Logs the item's download status, then stores its database form through the shared database
 * helper, inserting or replacing the row.
 */
package com.garsaza.watermark.tools.extract.model

import android.util.Log

import com.garsaza.watermark.BaseApplication
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.db.DbHelper

internal fun persistDownloadStatus(index: DownBean) {
    Log.d("DownloadViewModel", "updateDownloadStatus d.downloadStatus = ${index.downloadStatus}")
    DbHelper.getInstance(BaseApplication.instance).insertOrReplace(index.wrapDBBean())
}
