/*
 * Downloads a file from a typed-in link into the app's external files directory with OkDownload,
 * showing percent, speed and an end status. A submit click starts a background thread that first
 * asks for the file size, uses it to choose a connection count when none is entered, then builds
 * and enqueues a task. The inner Listener receives that task's callbacks and pushes UI changes
 * through runOnUiThread. The status flag blocks a second submit until taskEnd, or a missing files
 * directory, resets it; downloadTask holds the running task so cancel and onDestroy can stop it.
 */
package com.garsaza.watermark.tools.extract

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity
import com.garsaza.watermark.databinding.ActivityDownloadTestBinding
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.breakpoint.BlockInfo
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class DownloadTestActivity : FragmentActivity() {
    /**
     * Assigned in download and set back to null in taskEnd, so cancel only reaches a task that has
     * not yet ended.
     */
    private var downloadTask: DownloadTask? = null
    private lateinit var bind: ActivityDownloadTestBinding

    // 0:未开始 1:开始
    private var status = 0;

    /**
     * A single instance is passed to every enqueued task, so all of them report into the same
     * views.
     */
    val listener = Listener()

    /**
     * OkDownload calls these methods off the main thread, which is why each view update is wrapped
     * in runOnUiThread.
     */
    inner class Listener : DownloadListener4WithSpeed() {

        override fun taskStart(task: DownloadTask) {
            Log.i(TAG, "taskStart")

        }

        override fun connectStart(
            task: DownloadTask,
            blockIndex: Int,
            requestHeaderFields: MutableMap<String, MutableList<String>>
        ) {
            Log.i(TAG, "connectStart")
        }

        override fun connectEnd(
            task: DownloadTask,
            blockIndex: Int,
            responseCode: Int,
            responseHeaderFields: MutableMap<String, MutableList<String>>
        ) {
            Log.i(TAG, "connectEnd")
        }

        override fun infoReady(
            task: DownloadTask,
            info: BreakpointInfo,
            fromBreakpoint: Boolean,
            model: Listener4SpeedAssistExtend.Listener4SpeedModel
        ) {

        }

        override fun progressBlock(
            task: DownloadTask,
            blockIndex: Int,
            currentBlockOffset: Long,
            blockSpeed: SpeedCalculator
        ) {
        }

        override fun blockEnd(
            task: DownloadTask,
            blockIndex: Int,
            info: BlockInfo?,
            blockSpeed: SpeedCalculator
        ) {

        }


        override fun progress(
            task: DownloadTask,
            currentOffset: Long,
            taskSpeed: SpeedCalculator
        ) {
            val speed = taskSpeed.speed()
            // The float division keeps small fractions, e.g. 5,242,880 of 20,971,520 bytes gives
            // 0.25 * 100 = 25.
            val percent = (currentOffset.toFloat() / task.info!!.totalLength * 100).toInt()

            Log.i(TAG, "listener id = ${task.id} percent = $percent speed = $speed")
            runOnUiThread {
                updateProgress(percent, speed)
            }
        }

        // Touches views, so it must only be called from inside runOnUiThread as progress does.
        private fun updateProgress(percent: Int, speed: String) {

            bind.progressTv.text = "${percent}%"
            bind.speedTv.text = speed
        }

        override fun taskEnd(
            task: DownloadTask,
            cause: EndCause,
            realCause: Exception?,
            taskSpeed: SpeedCalculator
        ) {
            downloadTask = null
            Log.i(TAG, "【8、taskEnd】${cause.name}：" + (realCause?.message ?: "无异常"))
            when (cause) {
                EndCause.COMPLETED -> {}
                EndCause.CANCELED -> {
                    Log.i(TAG, "【用户取消】")
                }
                EndCause.ERROR -> {
                    Log.i(TAG, "【任务出错】")
                }
                EndCause.FILE_BUSY, EndCause.SAME_TASK_BUSY, EndCause.PRE_ALLOCATE_FAILED -> {
                    Log.i(TAG, "【taskEnd】${cause.name}")
                }
                else -> {}
            }

            // showTaskEnd always writes the completed text first; any other cause then overwrites
            // it with the failure text and cause name.
            runOnUiThread {
                showTaskEnd()
                if (cause != EndCause.COMPLETED) {
                    bind.statusTv.text = "下载失败：${cause.name}"
                }
            }

        }

        fun showTaskEnd() {

            // Lets onSubmitClick accept a new download again.
            status = 0
            bind.statusTv.text = "下载完成"

        }


    }

    /**
     * A null count means one connection; callbacks for progress are throttled to one per 100 ms,
     * and an already finished file is passed without downloading again.
     */
    private fun download(threadCount: Int?, url: String, path: File, filename: String) {
        var threadCount = threadCount
        threadCount = threadCount ?: 1

        Log.i(TAG, "threadCount = ${threadCount}")
        downloadTask = DownloadTask.Builder(url, path)
            .setFilename(filename)
            .setMinIntervalMillisCallbackProcess(100)
            .setPassIfAlreadyCompleted(true)
            .setConnectionCount(threadCount)
            .build()
        runOnUiThread {
            bind.statusTv.text = "下载中··"
        }
        downloadTask?.enqueue(listener)

        downloadTask?.tag = "1"
    }

    private fun initView() {
        bind.submitTv.setOnClickListener { onSubmitClick(it) }
        bind.cancelTv.setOnClickListener { onCancelClick(it) }
    }

    fun onSubmitClick(view: View) {
        // Ignores presses while a download is being prepared or running.
        if (status == 1) {
            return;
        }
        var url = bind.inputLinkEt.text.trim().toString()
        var threadCount = bind.inputThreadCountEt.text.trim().toString()

        if (!TextUtils.isEmpty(url)) {
            status = 1

            // getFileLength does blocking network I/O, so it runs on a plain thread rather than
            // the main thread.
            Thread {
                var length = getFileLength(url)
                Log.i(TAG,"getFileLength length = ${length}")

                // without an entered count, one connection per started 10 MB
                val block = (length / (10 * 1024 * 1024)) + 1;
                val exists = getExternalFilesDir(null)
                if (exists != null) {
                    // An entered count above zero wins; otherwise the size decides, e.g. 25 MB
                    // gives 25 / 10 + 1 = 3, and a failed probe of -1 gives 0 + 1 = 1 because
                    // integer division truncates toward zero.
                    download(threadCount.toIntOrNull()?.takeIf { it > 0 } ?: block.toInt(), url, exists, "test.apk")

                } else {
                    // No download starts in this case, so the flag is cleared here to allow a
                    // retry.
                    runOnUiThread { status = 0 }
                }
            }.start()


        }

    }


    fun onCancelClick(view: View) {
        downloadTask?.cancel()
    }

    @RequiresApi(Build.VERSION_CODES.N)
    fun getFileLength(fileUrl: String?): Long {
        val url: URL = try {
            URL(fileUrl)
        } catch (e: IOException) {
            e.printStackTrace()
            return -1 // Invalid URL
        }
        var connection: HttpURLConnection? = null
        return try {
            connection = url.openConnection() as HttpURLConnection
            connection.setRequestMethod("GET")

            // 确保连接成功
            val responseCode = connection.getResponseCode()
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // 获取文件长度
                connection.getContentLengthLong()
            } else {
                System.err.println("Failed to fetch file length. Server responded with code: $responseCode")
                -1 // Something went wrong
            }
        } catch (e: IOException) {
            e.printStackTrace()
            -1 // IOException occurred
        } finally {
            // Runs on every path once a connection exists, including the error returns.
            connection?.disconnect()
        }
    }

    companion object {
        const val TAG = "DownloadTestActivity"

        fun start(context: Context) {
            context.startActivity(Intent(context, DownloadTestActivity::class.java))
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bind = ActivityDownloadTestBinding.inflate(layoutInflater)
        setContentView(bind.getRoot())
        // This is a process-wide OkDownload setting, not per task, allowing up to 8 tasks to run
        // at once.
        DownloadDispatcher.setMaxParallelRunningCount(8)

        initView()
    }

    override fun onDestroy() {
        // Stops the download so its listener does not keep writing into this activity's views
        // after it is gone.
        downloadTask?.cancel()
        super.onDestroy()
    }
}
