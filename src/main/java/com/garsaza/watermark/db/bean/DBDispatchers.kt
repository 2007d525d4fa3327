/*
 * Holds two shared coroutine dispatchers. Each is backed by its own single-thread executor, so
 * work sent to one runs one task at a time, in order.
 */
package com.garsaza.watermark.db.bean

import java.util.concurrent.Executors

import kotlinx.coroutines.asCoroutineDispatcher

class DBDispatchers {

    companion object {

        /**
         * 数据库操作线程
         */
        val DB = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        /**
         * ffmpeg 命令执行线程
         */
        val FFMPEG = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    }
}
