/*
 * Loads the current user's download records from the local database as DownBean items, and
 * downloads subtitle files, returning the saved path through a Flow. One shared repository comes
 * from getInstance, which returns the instance built by the Holder object. getDataList runs its
 * query on the DB dispatcher. downloadSubtitle runs on the IO dispatcher and turns DownloadSRT's
 * listener callbacks into one emitted value.
 */
package com.garsaza.watermark.tools.extract.repository

import com.garsaza.watermark.base.kt.repository.BaseRepository
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.db.bean.DBDispatchers
import com.garsaza.watermark.db.bean.DownloadDBBean
import com.garsaza.watermark.tools.extract.tool.DownloadSRT
import com.garsaza.watermark.BaseApplication
import com.garsaza.watermark.db.DbHelper
import com.garsaza.watermark.manager.UserManager
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlin.jvm.JvmStatic

class DownloadRepository : BaseRepository() {
    object Holder {
        val INSTANCE = DownloadRepository()
    }

    suspend fun getDataList():List<DownBean>{
        val list = mutableListOf<DownBean>()
        // The lookup is filtered by the current user's id, and a null or empty result gives an
        // empty list.
        val dbList = withContext(DBDispatchers.DB){
            DbHelper.getInstance(BaseApplication.instance).
            searchByUser(UserManager.getInstance().id,DownloadDBBean::class.java)
        }
        if (!dbList.isNullOrEmpty()){
            dbList.forEach {
                list.add(DownBean(it))
            }
        }
        return list
    }
    companion object {
        private val instance = Holder.INSTANCE

        @JvmStatic
        fun getInstance(): DownloadRepository =  instance
    }

    fun downloadSubtitle(url: String, saveDir: String, saveName: String):Flow<String> = flow{
        // onSuccess with a non-null path resumes with that path. A null path, or an onFail call,
        // resumes with an exception, so the flow ends with that error and emits nothing.
        emit(
            suspendCoroutine { c ->
                val call = {c.resumeWithException(Throwable("path is null"))}
                DownloadSRT().apply {
                    setListener(object :DownloadSRT.DownloadListener{
                        override fun onFail(error: String?) {
                            c.resumeWithException(Throwable(error))
                        }

                        override fun onSuccess(path: String?) {
                            path?.let {
                                c.resume(it)
                            }?: call()
                        }
                    })
                }.downloadXML(url,saveDir,saveName)
            }
        )
    }.flowOn(Dispatchers.IO)
}
