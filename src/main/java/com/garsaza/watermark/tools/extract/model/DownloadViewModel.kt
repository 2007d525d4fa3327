/*
 * Keeps the download list and turns the download manager's per-task callbacks into entry state.
 * The instance from getInstance() registers as a WMDownloadManager listener when it is built and
 * loads the stored list into _dataFlow. UI code reads dataFlow for the list and downloadStatusFlow
 * for per-entry updates. Each callback finds the entry whose downloadID or audioDownloadID equals
 * the task id, changes that DownBean in place and emits it again. Entries where isNoAudioVideo()
 * is true run a video task and an audio task, and mergeStatus combines their two statuses into one
 * downloadStatus; other entries set downloadStatus directly.
 */
package com.garsaza.watermark.tools.extract.model

import android.text.TextUtils
import android.util.Log
import com.garsaza.watermark.R
import com.garsaza.watermark.base.kt.CommonApp
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.db.bean.DBDispatchers
import com.garsaza.watermark.event.CGEOEvent
import com.garsaza.watermark.event.DownloadListCountEvent
import com.garsaza.watermark.manager.WMDownloadManager
import com.garsaza.watermark.tools.extract.repository.DownloadRepository
import com.garsaza.watermark.tools.extract.repository.LinkExtractRepository
import com.garsaza.watermark.utils.FileUtils
import com.garsaza.watermark.utils.NetworkUtils
import com.garsaza.watermark.utils.ToastUtil
import com.liulishuo.okdownload.core.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import java.io.File

class DownloadViewModel : CoroutineScope by MainScope(), WMDownloadManager.WMDownloadListener {
    /**
     * Reads and writes of CGEO lock on the view model's own monitor. In this class, only CGEO and
     * CGEODisplay take that lock.
     */
    @Volatile
    var CGEO = "DE"
        set(value) {
            synchronized(this) {
                field = value
            }
        }
        get() {
            synchronized(this) {
                return field
            }
        }

    /**
     * Every assignment posts a CGEOEvent, even when the new value equals the old one. The post
     * happens while the monitor is still held, so an EventBus subscriber delivered on the posting
     * thread runs inside the lock.
     */
    @Volatile
    var CGEODisplay = "DE"
        set(value) {
            synchronized(this) {
                field = value
                EventBus.getDefault().post(CGEOEvent())
            }
        }
        get() {
            synchronized(this) {
                return field
            }
        }

    /**
     * getDefaultCGEO() returns this value. It matches the starting values of CGEO and CGEODisplay,
     * but their accessors never read it.
     */
    private val DEFAULT_CGEO = "DE"

    internal val repository = DownloadRepository.getInstance()
    private val extractRepository = LinkExtractRepository.getInstance()

    /**
     * With a replay of one, a collector that subscribes late still receives the most recent limit
     * string.
     */
    internal val _limitFlow by lazy {
        MutableSharedFlow<String>(1)
    }

    /**
     * Holds the current list. Callbacks change entries in place, so a change to one DownBean does
     * not publish a new list; per-entry changes go out through _downloadStatusFlow instead.
     */
    internal val _dataFlow by lazy {
        MutableStateFlow<List<DownBean>>(mutableListOf())
    }

    /**
     * Carries the same DownBean object again after each change. As a SharedFlow it does not drop
     * an emission equal to the previous one, unlike a StateFlow. With a replay of one and the
     * default SUSPEND overflow, emit() waits while a subscriber has not yet taken the previous
     * item.
     */
    internal val _downloadStatusFlow by lazy {
        MutableSharedFlow<DownBean>(1)
    }


    /**
     * The listener is registered before the list loads. A callback that arrives first scans an
     * empty list, matches nothing and is dropped.
     */
    init {
        addListener()
        launch {
            setData(getDataList())
        }
    }


    fun getDefaultCGEO() = DEFAULT_CGEO

    /**
     * These are public read-only views. Code inside the module can also reach the mutable flows,
     * which are internal.
     */
    val dataFlow: StateFlow<List<DownBean>> get() = _dataFlow.asStateFlow()

    val downloadStatusFlow: SharedFlow<DownBean> get() = _downloadStatusFlow.asSharedFlow()

    val limitFlow: SharedFlow<String> get() = _limitFlow.asSharedFlow()

    /**
     * 开始、继续下载按钮
     */
    fun startDownload(d: DownBean) {
        // Offline, a toast shows, the entry is marked failed with errorType 1, and no coroutine
        // starts. Online, parseLink runs first on IO. collectLatest cancels a
        // startDownloadAfterCheck that is still running if parseLink emits again.
        if (!NetworkUtils.isConnected()) {
            ToastUtil.showCustomTextCenter(CommonApp.context.getString(R.string.tips_network_error))
            setFailFlag(d, 1)
            return
        }

        launch {
            parseLink(d).collectLatest { startDownloadAfterCheck(it, d) }
        }
    }

    /**
     * 开始、继续字幕下载按钮
     */
    fun startDownloadSubtitle(d: DownBean) {
        // Offline handling is the same as in startDownload. Online, checkGoogleNet with the
        // entry's needLadder flag produces the value passed to startSubtitleDownload.
        if (!NetworkUtils.isConnected()) {
            ToastUtil.showCustomTextCenter(CommonApp.context.getString(R.string.tips_network_error))
            setFailFlag(d, 1)
            return
        } else {
            launch {
                checkGoogleNet(d.needLadder).collectLatest { startSubtitleDownload(d, it) }
            }
        }
    }


    /**
     * Emits true at once for an entry that is not a channel item, or for one that already has a
     * url. Otherwise it builds the channel parser from objectId, objectNonceId and hash, then
     * collects it through ParseLinkCollector. That collector is handed this flow's collector and
     * the view model, so in that case every value sent downstream comes from ParseLinkCollector.
     * flowOn moves this work to IO.
     */
    private fun parseLink(d: DownBean): Flow<Boolean> {
        return flow {
            if (!d.isChannel()) {
                emit(true)
            } else {
                if (!TextUtils.isEmpty(d.url)) {
                    emit(true)
                } else {
                    val objectId = d.objectId
                    val nonceId = d.objectNonceId
                    val hash = d.hash
                    val channelParser =
                        extractRepository.getWXChannelParser(objectId, nonceId, hash)
                    channelParser.collect(ParseLinkCollector<Unit>(d, this@flow, this@DownloadViewModel))
                }
            }
        }.flowOn(Dispatchers.IO)
    }

    /**
     * CheckGoogleNetAction is invoked with this flow's collector as its argument, so whatever it
     * emits becomes the result. flowOn runs it on IO.
     */
    internal fun checkGoogleNet(needLadder: Boolean): Flow<Boolean> {
        return flow<Boolean> {
            CheckGoogleNetAction(needLadder)(this)
        }.flowOn(Dispatchers.IO)
    }

    private fun addListener() {
        // Every override below, from onPrepare through onRemove, reaches this class through this
        // registration.
        WMDownloadManager.getInstance().addListener(this)
    }


    // 1: 准备中, 2: 下载中
    private fun isRunning(Status: Int): Boolean {
        // Only statuses 1 and 2 count as active. The stop and remove paths send stopDownloader
        // only for tasks in one of these states.
        return Status == 2
                || Status == 1
    }

    internal fun canStart(d: DownBean): Boolean {
        // A task may start only from 0, 3 or 4. These are also the only statuses that
        // updateDownloadStatus writes to the database. In this class, onCancel sets 3 and onError
        // sets 4.
        return d.downloadStatus == 0 || d.downloadStatus == 4 || d.downloadStatus == 3
    }

    internal fun canVideoStart(d: DownBean): Boolean {
        // The same rule applies to each half of an isNoAudioVideo entry. setFailFlag sets a half
        // to 4 only when it passes this check.
        return d.videoDownloadStatus == 0 || d.videoDownloadStatus == 4 || d.videoDownloadStatus == 3
    }

    internal fun canAudioStart(d: DownBean): Boolean {
        return d.audioDownloadStatus == 0 || d.audioDownloadStatus == 4 || d.audioDownloadStatus == 3
    }

    /**
     * 合并音频和视频两个下载任务的状态
     */
    private suspend fun mergeStatus(d: DownBean, failReason: String? = null, errorType: Int = 0) {
        // Combines the video and audio statuses into downloadStatus and recomputes progress and
        // speed. It then emits, persists and checks for success, in that order. Branches are tried
        // in priority order: both done (6), only video done, only audio done, any failure (4), any
        // running (2), any preparing (1), both cancelled (3), then everything else. So video 4
        // with audio 2 gives 4, and video 3 with audio 2 gives 2.
        Log.v(
            TAG,
            "mergeStatus d.videoDownloadStatus = ${d.videoDownloadStatus} d.audioDownloadStatus = ${d.audioDownloadStatus}"
        )

        // Both halves are finished. The entry is shown as status 5 at 100% and full sizes before
        // MergeStatusAction runs on DBDispatchers.FFMPEG, so the UI shows it complete while that
        // step runs.
        if (d.videoDownloadStatus == 6 && d.audioDownloadStatus == 6) {
            d.downloadStatus = 5
            d.progress = 100
            d.currentSize = d.lSize
            d.audioCurrentSize = d.audioLSize
            _downloadStatusFlow.emit(d)

            val result = withContext(DBDispatchers.FFMPEG) {
                MergeStatusAction(d)()
            }

            // A false result resets both halves to 4 and zeroes all sizes and progress, so a
            // restart begins from nothing. With no bytes left, the errorType block below keeps
            // errorType 0 when the caller passed 0. Any other result, null included, saves the
            // file and marks the entry 6.
            if (result == false) {
                d.downloadStatus = 4
                d.errorType = 0
                d.videoDownloadStatus = 4
                d.currentSize = 0
                d.audioDownloadStatus = 4
                d.audioCurrentSize = 0
                d.progress = 0
            } else {
                saveToDBAndSystem(d)
                d.downloadStatus = 6
            }
        } else if (d.videoDownloadStatus == 6) {
            // Only video is done, so the audio half decides the status. An audio status of 0 does
            // not overwrite an overall 4 or 3, so a failed or cancelled entry keeps that status
            // instead of going idle.
            if (d.audioDownloadStatus == 0) {
                if (d.downloadStatus == 4 || d.downloadStatus == 3) {

                } else {
                    d.downloadStatus = d.audioDownloadStatus
                }
            } else {
                d.downloadStatus = d.audioDownloadStatus
            }
            // Progress counts the whole video plus the audio received so far. Example: lSize 80
            // MB, audioCurrentSize 5 MB and audioLSize 20 MB give 85 * 100 / 100 = 85. A total of
            // 0 or less on either side, or a sum above the total, gives 0.
            if (d.lSize + d.audioCurrentSize > d.lSize + d.audioLSize || d.lSize <= 0 || d.audioLSize <= 0) {
                d.progress = 0
            } else {
                d.progress =
                    ((d.lSize + d.audioCurrentSize) * 100 / (d.lSize + d.audioLSize)).toInt()
            }
            d.speed = humanReadableSpeed(
                (d.bytesPerSecond + d.audioBytesPerSecond),
                true
            )

        } else if (d.audioDownloadStatus == 6) {
            // This mirrors the video-done branch. Only audio is done, so the video half decides
            // the status, and progress counts the full audio size plus the video received so far.
            if (d.videoDownloadStatus == 0) {
                if (d.downloadStatus == 4 || d.downloadStatus == 3) {

                } else {
                    d.downloadStatus = d.videoDownloadStatus
                }
            } else {
                d.downloadStatus = d.videoDownloadStatus
            }
            if (d.currentSize + d.audioLSize > d.lSize + d.audioLSize || d.lSize <= 0 || d.audioLSize <= 0) {
                d.progress = 0
            } else {
                d.progress =
                    ((d.currentSize + d.audioLSize) * 100 / (d.lSize + d.audioLSize)).toInt()
            }
            d.speed = humanReadableSpeed(
                (d.bytesPerSecond + d.audioBytesPerSecond),
                true
            )

        } else if (d.videoDownloadStatus == 4 || d.audioDownloadStatus == 4) {
            // One failed half fails the whole entry even while the other is still running. The
            // timeout toast shows only for the exact message "network error".
            d.downloadStatus = 4
            if (failReason != null && failReason == "network error") {
                ToastUtil.showCustomTextCenter(CommonApp.context.getString(R.string.tips_network_timeout))
            }
        } else if (d.videoDownloadStatus == 2 || d.audioDownloadStatus == 2) {

            d.downloadStatus = 2
            Log.i(TAG, "xx DownBean.DOWNLOAD_STATUS_ING d.progress = ${d.progress}")
        } else if (d.videoDownloadStatus == 1 || d.audioDownloadStatus == 1) {
            d.downloadStatus = 1

        } else if (d.videoDownloadStatus == 3 && d.audioDownloadStatus == 3) {
            d.downloadStatus = 3

        } else {
            // This covers cases where nothing is running, failed or fully cancelled, such as 0 and
            // 0, or 3 and 0. The entry goes to 0 unless it already shows 4 or 3.
            if (d.downloadStatus == 4 || d.downloadStatus == 3) {

            } else {
                d.downloadStatus = 0
            }
            if (d.currentSize + d.audioCurrentSize > d.lSize + d.audioLSize || d.lSize <= 0 || d.audioLSize <= 0) {
                d.progress = 0
            } else {
                d.progress =
                    ((d.currentSize + d.audioCurrentSize) * 100 / (d.lSize + d.audioLSize)).toInt()
            }
            d.speed = humanReadableSpeed(
                (d.bytesPerSecond + d.audioBytesPerSecond),
                true
            )
        }

        // When the caller passes errorType 0, the value is derived from bytes received: 3 if any
        // video or audio bytes exist, otherwise 0. A non-zero value, such as 1 from startDownload
        // through setFailFlag, is kept as given.
        if (d.downloadStatus == 4) {
            if (errorType == 0) {
                if (d.currentSize + d.audioCurrentSize > 0) {
                    d.errorType = 3
                } else {
                    d.errorType = 0
                }
            } else {
                d.errorType = errorType
            }
        }

        // Running states (1, 2) and 5 are emitted but not written here. updateDownloadStatus
        // persists only 0, 3 and 4, and checkSuccessStatus acts only on 6.
        _downloadStatusFlow.emit(d)
        updateDownloadStatus(d)
        checkSuccessStatus(d)
    }

    internal fun checkSuccessStatus(d: DownBean): Job = launch {
        // Runs in its own launched coroutine, so callers do not wait for it.
        // CheckSuccessStatusAction runs on DBDispatchers.DB and only when the status is 6.
        if (d.downloadStatus == 6) {
            withContext(DBDispatchers.DB) {
                CheckSuccessStatusAction(this@DownloadViewModel, d)()
            }
        }
    }

    private suspend fun getDataList(): List<DownBean> {
        return repository.getDataList()
    }

    /**
     * The database write runs in a separately launched coroutine and only when canStart holds,
     * that is, for status 0, 3 or 4.
     */
    suspend fun updateDownloadStatus(d: DownBean): Job = launch {
        if (canStart(d)) {
            withContext(DBDispatchers.DB) {
                // A download with a downloader is listed; once deleted (OnRemoveAction runs on this
                // dispatcher first), a late cancel or error doesn't write its row back.
                if (d.downloadID == 0 || getDownload(d) != null) persistDownloadStatus(d)
            }
        }
    }


    /**
     * Like the other callbacks, this launches on the Main scope and walks the list by index. It
     * stops at the first entry whose downloadID or audioDownloadID equals id, testing the video id
     * before the audio id on each entry. An isNoAudioVideo entry marks only its video half 3 and
     * lets mergeStatus decide, so a cancelled video with audio at 2 still shows 2. Other entries
     * go straight to 3 and are persisted.
     */
    override fun onCancel(id: Int) {
        Log.i(TAG, "onCancel id:" + id)
        launch {
            var index = 0
            val size = _dataFlow.value.size
            while (index < size) {
                val download = _dataFlow.value[index]
                if (download.downloadID == id) {
                    if (download.isNoAudioVideo()) {
                        download.videoDownloadStatus = 3
                        Log.i(TAG, "onCancel mergeStatus video index:$index")
                        mergeStatus(download)
                        break
                    } else {
                        download.downloadStatus = 3
                        Log.i(TAG, "onCancel emit index:$index")
                        _downloadStatusFlow.emit(download)
                        updateDownloadStatus(download)
                        break
                    }
                }
                if (download.audioDownloadID == id) {
                    download.audioDownloadStatus = 3
                    Log.i(TAG, "onCancel mergeStatus video index:$index")
                    mergeStatus(download)
                    break
                }
                index++
            }
        }
    }

    /**
     * If the video half fails while the audio task is at 1 or 2, the audio task is stopped and the
     * loop ends without calling mergeStatus, so this callback leaves downloadStatus unchanged.
     * Otherwise mergeStatus combines the halves and passes msg as the fail reason.
     */
    override fun onError(id: Int, msg: String?) {
        Log.i(TAG, "onError id:" + id)
        launch {
            var index = 0
            val size = _dataFlow.value.size
            while (index < size) {
                val download = _dataFlow.value[index]
                if (download.downloadID == id) {
                    if (download.isNoAudioVideo()) {
                        download.videoDownloadStatus = 4
                        if (isRunning(download.audioDownloadStatus)) {
                            Log.i(TAG, "stopAllDownloading d.audioDownloadID " + download.audioDownloadID)
                            WMDownloadManager.getInstance().stopDownloader(download.audioDownloadID)
                            break
                        }
                        Log.i(TAG, "onError mergeStatus video index:$index")
                        mergeStatus(download, msg)
                        break
                    } else {
                        download.downloadStatus = 4

                        // For a single-task entry, errorType is derived here the same way as in
                        // mergeStatus: 3 if any bytes were received, otherwise 0.
                        if (download.currentSize > 0) {
                            download.errorType = 3
                        } else {
                            download.errorType = 0
                        }
                        Log.i(TAG, "onError emit index:$index")
                        _downloadStatusFlow.emit(download)
                        updateDownloadStatus(download)
                        if (msg != null && msg == "network error") {
                            ToastUtil.showCustomTextCenter(CommonApp.context.getString(R.string.tips_network_timeout))
                        }
                        break
                    }
                } else {
                    // An audio failure mirrors the video case. A running video task is stopped and
                    // the merge is skipped; otherwise mergeStatus decides.
                    if (download.audioDownloadID == id) {
                        download.audioDownloadStatus = 4

                        if (isRunning(download.videoDownloadStatus)) {
                            WMDownloadManager.getInstance().stopDownloader(download.downloadID)
                            break
                        } else {
                            Log.i(TAG, "onError mergeStatus video index:$index")
                            mergeStatus(download, msg)
                            break
                        }
                    }
                }
                index++
            }
        }
    }

    /**
     * Speed is cleared while a task is being prepared, and AddToDbAction stores the entry before
     * the status goes out. The single-task branch emits without calling updateDownloadStatus,
     * which would skip status 1 anyway.
     */
    override fun onPrepare(id: Int) {
        Log.i(TAG, "onPrepare id:" + id)
        launch {
            var index = 0
            val size = _dataFlow.value.size
            while (index < size) {
                val download = _dataFlow.value[index]
                if (download.downloadID == id) {
                    Log.i(TAG, "onPrepare emit index:$index")
                    if (download.isNoAudioVideo()) {
                        download.bytesPerSecond = 0 //准备中时速度清零
                        download.videoDownloadStatus = 1
                        addToDB(download)
                        mergeStatus(download)
                    } else {
                        download.bytesPerSecond = 0
                        download.downloadStatus = 1
                        addToDB(download)
                        _downloadStatusFlow.emit(download)
                    }
                    break
                }
                if (download.audioDownloadID == id) {
                    Log.i(TAG, "mergeStatus emit index:$index")
                    download.audioBytesPerSecond = 0
                    download.audioDownloadStatus = 1
                    addToDB(download)
                    mergeStatus(download)
                    break
                }
                index++
            }
        }
    }

    /**
     * For a single-task entry, lSize only grows, so a smaller totalLength in a later callback does
     * not shrink it. Example: currentOffset 3,000,000 with lSize 12,000,000 gives 25. On merged
     * entries, the video half takes totalLength as given while the audio half keeps the larger
     * value. Progress is emitted but never persisted.
     */
    override fun onProgress(id: Int, currentOffset: Long, totalLength: Long, bytesPerSecond: Long) {
        launch {
            var index = 0
            val size = _dataFlow.value.size
            while (index < size) {
                val download = _dataFlow.value[index]
                if (download.downloadID == id) {
                    if (download.isNoAudioVideo()) {
                        download.videoDownloadStatus = 2
                        download.currentSize = currentOffset
                        download.lSize = totalLength
                        download.bytesPerSecond = bytesPerSecond
                        mergeProgress(download)
                    } else {
                        download.downloadStatus = 2
                        if (totalLength > download.lSize) {
                            download.lSize = totalLength
                        }
                        download.currentSize = currentOffset
                        if (download.currentSize > download.lSize || download.lSize <= 0) {
                            download.progress = 0
                        } else {
                            download.progress = (currentOffset * 100 / download.lSize).toInt()
                        }
                        download.speed = humanReadableSpeed(bytesPerSecond, true)
                        _downloadStatusFlow.emit(download)
                    }
                    break
                }
                if (download.audioDownloadID == id) {
                    download.audioCurrentSize = currentOffset
                    if (totalLength > download.audioLSize) {
                        download.audioLSize = totalLength
                    }
                    download.audioDownloadStatus = 2
                    download.audioBytesPerSecond = bytesPerSecond
                    mergeProgress(download)

                    break
                }
                index++
            }
        }
    }

    /**
     * Runs in its own coroutine, so onProgress does not wait for it. It only recomputes progress
     * and speed from both halves and emits; statuses and the database are left alone. Example: 30
     * MB + 10 MB received out of 80 MB + 20 MB gives 40.
     */
    private fun mergeProgress(d: DownBean) {
        launch {
            Log.i(TAG, "hh d.currentSize = ${d.currentSize} d.audioCurrentSize = ${d.audioCurrentSize} d.lSize = ${d.lSize} d.audioLSize = ${d.audioLSize}")
            if (d.currentSize + d.audioCurrentSize > d.lSize + d.audioLSize || d.lSize <= 0 || d.audioLSize <= 0) {
                d.progress = 0
            } else {
                d.progress = ((d.currentSize + d.audioCurrentSize) * 100 / (d.lSize + d.audioLSize)).toInt()
                Log.i(TAG,"mergeProgress DownBean.DOWNLOAD_STATUS_ING d.progress = ${d.progress} left = ${(d.currentSize + d.audioCurrentSize)} right  = ${(d.lSize + d.audioLSize)}")
                Log.i(TAG, "mergeProgress d.currentSize = ${d.currentSize} d.audioCurrentSize = ${d.audioCurrentSize} d.lSize = ${d.lSize} d.audioLSize = ${d.audioLSize}")
            }
            d.speed = humanReadableSpeed((d.bytesPerSecond + d.audioBytesPerSecond), true)
            Log.i(TAG, "mergeProgress d.progress = ${d.progress} ")

            _downloadStatusFlow.emit(d)
        }
    }

    /**
     * Only downloadID is matched, so an entry is not found through its audioDownloadID here.
     * OnRemoveAction receives the bean inside a Ref.ObjectRef holder and runs on DBDispatchers.DB,
     * the same dispatcher on which updateDownloadStatus writes.
     */
    override fun onRemove(id: Int) {
        launch {
            var index = 0
            val size = _dataFlow.value.size
            while (index < size) {
                val download = _dataFlow.value[index]
                if (download.downloadID == id) {
                    withContext(DBDispatchers.DB) {
                        OnRemoveAction(Ref.ObjectRef<DownBean>().apply { element = download }, this@DownloadViewModel)()
                    }
                    break
                }
                index++
            }
        }
    }

    /**
     * Sets running status 2. On a merged entry it sets the matching half and mergeStatus combines
     * them. On a single-task entry it sets downloadStatus and emits without a database write.
     */
    override fun onStart(id: Int) {
        Log.i(TAG, "onStart id:" + id)

        launch {
            var index = 0
            val size = _dataFlow.value.size
            while (index < size) {
                val download = _dataFlow.value[index]
                if (download.downloadID == id) {
                    Log.i(TAG, "onStart emit index:$index")

                    if (download.isNoAudioVideo()) {
                        download.videoDownloadStatus = 2
                        mergeStatus(download)
                    } else {
                        download.downloadStatus = 2
                        _downloadStatusFlow.emit(download)
                    }

                    break
                }
                if (download.audioDownloadID == id) {
                    Log.i(TAG, "mergeStatus emit index:$index")
                    download.audioDownloadStatus = 2
                    mergeStatus(download)
                    break
                }
                index++
            }
        }
    }

    /**
     * Before any id matches, every scanned entry whose filePath already exists is set to 6,
     * emitted and passed to checkSuccessStatus, whatever its id; the scan stops at the first id
     * match. Manager status 0 maps to idle 0, 1 to running 2, and 2 to finished. Any other value
     * changes no field, but the matched entry is still emitted.
     */
    override fun onStatus(id: Int, status: Int, currentOffset: Long, totalLength: Long, progress: Int) {
        Log.i(TAG, "onStatus id:$id status:$status   progress:$progress")

        launch {
            var index = 0
            val size = _dataFlow.value.size
            while (index < size) {
                val d = _dataFlow.value[index]
                if (FileUtils.isFileExists(d.filePath)) {
                    d.downloadStatus = 6
                    _downloadStatusFlow.emit(d)
                    checkSuccessStatus(d)
                } else {
                    if (d.downloadID == id) {
                        when (status) {
                            0 -> {
                                if (d.isNoAudioVideo()) {
                                    d.videoDownloadStatus = 0
                                    d.currentSize = currentOffset
                                    if (totalLength > d.lSize) {
                                        d.lSize = totalLength
                                    }
                                    d.bytesPerSecond = 0
                                } else {
                                    // An idle report does not overwrite a failed (4) or cancelled
                                    // (3) status, though size, progress and speed are still
                                    // refreshed.
                                    if (d.downloadStatus == 4
                                        || d.downloadStatus == 3) {

                                    } else {
                                        d.downloadStatus = 0

                                    }
                                    d.currentSize = currentOffset
                                    if (totalLength > d.lSize) {
                                        d.lSize = totalLength
                                    }
                                    if (d.lSize <= 0 || d.currentSize > d.lSize) {
                                        d.progress = 0
                                    } else {
                                        d.progress = (currentOffset * 100 / d.lSize).toInt()
                                    }
                                    d.speed = humanReadableSpeed(0, true)
                                }
                            }
                            1 -> {
                                if (d.isNoAudioVideo()) {
                                    d.videoDownloadStatus = 2
                                    d.currentSize = currentOffset
                                    if (totalLength > d.lSize) {
                                        d.lSize = totalLength
                                    }

                                } else {
                                    d.downloadStatus = 2
                                    d.currentSize = currentOffset
                                    if (totalLength > d.lSize) {
                                        d.lSize = totalLength
                                    }
                                }
                            }
                            2 -> {
                                if (d.isNoAudioVideo()) {
                                    d.videoDownloadStatus = 6
                                } else {
                                    // Follows the same completion sequence as onSuccess: show 5 at
                                    // 100%, make sure the final file exists, save it, then settle
                                    // on 6 or 4.
                                    d.downloadStatus = 5
                                    d.progress = 100//强制更新到100
                                    d.currentSize = d.lSize
                                    d.audioCurrentSize = d.audioLSize
                                    _downloadStatusFlow.emit(d)

                                    // okdownload writes into the cache dir; the file is copied to
                                    // its final path on IO, and a failed copy turns into failure.
                                    val result = if (FileUtils.isFileExists(d.filePath)) {
                                        true
                                    } else {
                                        withContext(Dispatchers.IO) {
                                            copyCachedFileOnStatus(d)
                                        }
                                    }
                                    if (result == true) {
                                        saveToDBAndSystem(d)
                                    }

                                    if (result == false) {
                                        d.downloadStatus = 4
                                    } else {
                                        d.downloadStatus = 6
                                    }
                                }
                            }
                        }

                        // Merged entries go through mergeStatus, which also persists. Single-task
                        // entries are emitted and checked for success but are not written through
                        // updateDownloadStatus here.
                        if (d.isNoAudioVideo()) {
                            mergeStatus(d)
                        } else {
                            _downloadStatusFlow.emit(d)
                            checkSuccessStatus(d)
                        }
                        break
                    }

                    // The audio half maps statuses the same way, with 2 marking the half done, and
                    // mergeStatus decides the state of the whole entry.
                    if (d.audioDownloadID == id) {
                        when (status) {
                            0 -> {
                                d.audioBytesPerSecond = 0
                                d.audioDownloadStatus = 0
                            }
                            1 -> {
                                d.audioDownloadStatus = 2
                            }
                            2 -> {
                                d.audioDownloadStatus = 6
                            }
                        }
                        mergeStatus(d)
                        break
                    }

                }
                index++
            }
        }

    }

    /**
     * A merged entry only marks its half 6; the file is saved in mergeStatus once both halves are
     * 6. A single-task entry is kept in download and finished after the loop, so the file check,
     * copy and save run once the scan has ended.
     */
    override fun onSuccess(id: Int) {
        Log.i(TAG, "onSuccess id:$id")
        launch {
            var index = 0
            var download: DownBean? = null
            val size = _dataFlow.value.size
            while (index < size) {
                val d = _dataFlow.value[index]
                if (d.downloadID == id) {
                    if (d.isNoAudioVideo()) {
                        d.videoDownloadStatus = 6
                        Log.i(TAG, "onSuccess mergeStatus video index:$index")
                        mergeStatus(d)
                        break
                    }
                    download = d
                    d.downloadStatus = 5
                    d.progress = 100//强制更新到100
                    d.currentSize = d.lSize
                    d.audioCurrentSize = d.audioLSize
                    _downloadStatusFlow.emit(d)
                    break
                }
                if (d.audioDownloadID == id) {
                    d.audioDownloadStatus = 6
                    Log.i(TAG, "onSuccess mergeStatus m4a index:$index")
                    mergeStatus(d)
                    break
                }
                index++
            }

            if (download != null) {
                // The final path is checked first. copyCachedFileOnSuccess runs on IO only when
                // that file is missing.
                val result = if (FileUtils.isFileExists(download.filePath)) {
                    true
                } else {
                    withContext(Dispatchers.IO) {
                        copyCachedFileOnSuccess(download)
                    }
                }

                if (result == true) {
                    saveToDBAndSystem(download)
                }

                // A file that could not be copied from the cache counts as failure (4). Saving
                // happens only when the final file exists.
                if (result == false) {
                    download.downloadStatus = 4
                } else {
                    download.downloadStatus = 6
                }

                // index still points at the matched entry, because the loop broke before
                // incrementing it.
                Log.i(TAG, "onSuccess emit index:$index")
                _downloadStatusFlow.emit(download)
                checkSuccessStatus(download)
            }
        }
    }

    /**
     * 校验单个download的文件是否已存在并设置下载状态
     */
    suspend fun checkData(d: DownBean) {
        // The existence check runs on IO. When the file is missing, CheckDataAction runs on Main,
        // and this function returns only after that branch finishes. Nothing is emitted or
        // persisted here.
        withContext(Dispatchers.IO) {
            if (FileUtils.isFileExists(d.filePath)) {
                d.downloadStatus = 6
            } else {
                withContext(Dispatchers.Main) {
                    CheckDataAction(this@DownloadViewModel, d)()
                }
            }
        }
    }

    /**
     * The caller's list object is copied before publishDownloadList. Its DownBean elements are
     * shared, not copied.
     */
    fun setData(list: List<DownBean>) = launch {
        publishDownloadList(list.toMutableList())
    }

    /**
     * 开始所有,是不判断曾经有下载失败状态的,全部走下载这个动作
     */
    fun startAll() = launch {
        val size = dataFlow.value.size
        for (index in 0 until size) {
            val d = dataFlow.value[index]
            startDownload(d)
        }
    }

    /**
     * 停止所有
     */
    fun stopAllDownloading() {
        // stopDownloader is called only for tasks at status 1 or 2, and merged entries check each
        // half separately. No status is set here.
        launch {
            val size = dataFlow.value.size
            for (index in 0 until size) {
                val d = dataFlow.value[index]
                if (d.isNoAudioVideo()) {
                    if (isRunning(d.videoDownloadStatus)) {
                        Log.i(TAG, "stopAllDownloading d.downloadID " + d.downloadID)
                        WMDownloadManager.getInstance().stopDownloader(d.downloadID)
                    }
                    if (isRunning(d.audioDownloadStatus)) {
                        Log.i(TAG, "stopAllDownloading d.audioDownloadID " + d.audioDownloadID)
                        WMDownloadManager.getInstance().stopDownloader(d.audioDownloadID)
                    }
                } else {
                    if (isRunning(d.downloadStatus)) {
                        Log.i(TAG, "stopAllDownloading d.downloadID " + d.downloadID)
                        WMDownloadManager.getInstance().stopDownloader(d.downloadID)
                    }
                }
            }
        }
    }

    private fun removeDownload(d: DownBean) {
        // Looks the entry up by id in the current list, so a bean not in the list is ignored. A
        // running task is stopped before removeDownloader. For a merged entry, removeDownloader is
        // called for both ids whatever their status. This runs on the caller's thread.
        val dd = getDownload(d) ?: return
        if (dd.isNoAudioVideo()) {
            if (isRunning(dd.videoDownloadStatus)) {
                Log.i(TAG, "stopAllDownloading dd.downloadID " + dd.downloadID)
                WMDownloadManager.getInstance().stopDownloader(dd.downloadID)
            }
            WMDownloadManager.getInstance().removeDownloader(dd.downloadID)

            if (isRunning(dd.audioDownloadStatus)) {
                Log.i(TAG, "stopAllDownloading dd.audioDownloadID " + dd.audioDownloadID)
                WMDownloadManager.getInstance().stopDownloader(dd.audioDownloadID)
            }
            WMDownloadManager.getInstance().removeDownloader(dd.audioDownloadID)
        } else {
            if (isRunning(dd.downloadStatus)) {
                Log.i(TAG, "stopAllDownloading dd.downloadID " + dd.downloadID)
                WMDownloadManager.getInstance().stopDownloader(dd.downloadID)
            }
            WMDownloadManager.getInstance().removeDownloader(dd.downloadID)
        }
    }

    fun stopDownload(d: DownBean) {
        launch {
            // Uses the same id lookup and stop rules as removeDownload but keeps the downloaders.
            val dd = getDownload(d) ?: return@launch
            if (dd.isNoAudioVideo()) {
                if (isRunning(dd.videoDownloadStatus)) {
                    Log.i(TAG, "stopAllDownloading dd.downloadID " + dd.downloadID)
                    WMDownloadManager.getInstance().stopDownloader(dd.downloadID)
                }
                if (isRunning(dd.audioDownloadStatus)) {
                    Log.i(TAG, "stopAllDownloading dd.audioDownloadID " + dd.audioDownloadID)
                    WMDownloadManager.getInstance().stopDownloader(dd.audioDownloadID)
                }
            } else {
                if (isRunning(dd.downloadStatus)) {
                    Log.i(TAG, "stopAllDownloading dd.downloadID " + dd.downloadID)
                    WMDownloadManager.getInstance().stopDownloader(dd.downloadID)
                }
            }
        }
    }

    private fun getDownload(d: DownBean): DownBean? {
        // Matches on id, not downloadID, so it finds the list's own entry for a bean passed in
        // from elsewhere. Returns null when there is no match.
        return _dataFlow.value.find { it.id == d.id }
    }

    /**
     * This single-entry form runs removeDownload in the Main scope. The list form below calls it
     * directly on the calling thread.
     */
    fun deleteDownloadList(d: DownBean) = launch {
        removeDownload(d)
    }

    fun deleteDownloadList(list: List<DownBean>) {
        for (d in list) {
            removeDownload(d)
        }
    }

    fun getDownloading(): List<DownBean> {
        val list = _dataFlow.value
        return list.filter {
            // An entry counts as downloading when any of its three statuses is 1 or 2, so a merged
            // entry with only its audio half running is included.
            it.downloadStatus == 2
                    || it.downloadStatus == 1
                    || it.videoDownloadStatus == 2
                    || it.videoDownloadStatus == 1
                    || it.audioDownloadStatus == 2
                    || it.audioDownloadStatus == 1
        }
    }

    /**
     * 插入列表并出发更新
     */
    internal suspend fun findDownload(d: DownBean): DownBean {
        // Returns the existing entry with the same id when there is one. Otherwise the bean from
        // d.clone() is put first in a new list, the list is published, the new count is posted,
        // and initData creates its downloaders. Callers should use the returned bean, because that
        // is the object the callbacks find and change.
        val downBean = getDownload(d)
        if (downBean != null) {
            return downBean
        }
        val list = _dataFlow.value.toMutableList()
        val bean = d.clone()
        list.add(0, bean)
        _dataFlow.emit(list)
        EventBus.getDefault().post(DownloadListCountEvent(list.size))
        initData(bean)
        return bean
    }

    internal suspend fun saveToDBAndSystem(d: DownBean) {
        // classify 1, 2, 3 and 5 select the video, image, audio and subtitle save; any other value
        // saves nothing. removeFromDB runs in every case, after the save returns.
        when (d.classify) {
            1 -> {
                saveVideoToDBAndSystem(d)
            }
            2 -> {
                saveToImageDBAndSystem(d)
            }
            3 -> {
                saveAudioToDBAndSystem(d)
            }
            5 -> {
                saveSubtitleToDBAndSystem(d)
            }
        }

        removeFromDB(d)
    }

    /**
     * 保存到图片文件夹
     */
    private suspend fun saveToImageDBAndSystem(d: DownBean) = withContext(DBDispatchers.DB) {
        // Each save helper moves its work onto DBDispatchers.DB, so the Main-scope callers suspend
        // instead of doing the work on the main thread.
        saveImageToDbAndSystem(d)
    }

    /**
     * 保存到视频文件夹
     */
    private suspend fun saveVideoToDBAndSystem(d: DownBean) = withContext(DBDispatchers.DB) {
        saveVideoToDbAndSystem2(d)
    }

    private suspend fun saveSubtitleToDBAndSystem(d: DownBean) = withContext(DBDispatchers.DB) {
        saveSubtitleToDbAndSystem(d)
    }

    private suspend fun saveAudioToDBAndSystem(d: DownBean) = withContext(DBDispatchers.DB) {
        saveAudioToDbAndSystem(d)
    }

    private suspend fun addToDB(d: DownBean) = withContext(DBDispatchers.DB) {
        AddToDbAction(d)()
    }

    private suspend fun removeFromDB(d: DownBean) = withContext(DBDispatchers.DB) {
        removeDownloadFromDb(d)
    }

    fun refreshData() = launch {
        // Works on a copy of the list that holds the same DownBean objects. initData runs on each
        // one to assign downloadID and audioDownloadID again, then the copy is emitted. An empty
        // list returns without emitting.
        val list = _dataFlow.value.toMutableList()
        if (list.isEmpty()) {
            return@launch
        }

        for (d in list) {
            initData(d)
        }

        _dataFlow.emit(list)
    }

    internal fun setFailFlag(d: DownBean, errorType: Int) = launch {
        // Only halves at 0, 3 or 4 are overwritten, so a running half keeps its status, though
        // mergeStatus still reports 4 because failure outranks running. Example: video 2 and audio
        // 0 become video 2 and audio 4, and the entry becomes 4 with errorType 1. A running
        // single-task entry is left unchanged and nothing is emitted.
        if (d.isNoAudioVideo()) {
            if (canVideoStart(d)) {
                d.videoDownloadStatus = 4
            }
            if (canAudioStart(d)) {
                d.audioDownloadStatus = 4
            }
            mergeStatus(d, errorType = errorType)
        } else {
            if (canStart(d)) {
                d.downloadStatus = 4
                d.errorType = errorType
                _downloadStatusFlow.emit(d)
                updateDownloadStatus(d)
            }
        }
    }

    /**
     * 重置下载状态并删除已下载的文件
     */
    internal fun setDefaultStatus(d: DownBean) {
        // lSize and audioLSize keep their values. Nothing is emitted or persisted here, so the
        // caller must publish the reset state.
        d.audioDownloadStatus = 0
        d.videoDownloadStatus = 0
        d.downloadStatus = 0
        d.currentSize = 0
        d.audioCurrentSize = 0
        d.progress = 0
        d.speed = humanReadableSpeed(0, true)
        FileUtils.deleteFile(d.fileCachePath)
        FileUtils.deleteFile(d.videoFilePath)
        FileUtils.deleteFile(d.audioFilePath)
    }

    suspend fun initData(d: DownBean) {
        // Without a userUrl, nothing is created and both downloader ids keep their previous
        // values. A merged entry downloads its video into videoFileDir under videoDownloadName;
        // other entries use downloadCacheDir and downloadName. The audio downloader uses audioUrl
        // and is created only for merged entries that have both an audio dir and a name.
        var downloadUrl = d.userUrl
        Log.i(TAG, "setData d.url = $downloadUrl")
        if (TextUtils.isEmpty(downloadUrl)) {
            return
        }

        var parentDir = d.downloadCacheDir
        var name = d.downloadName
        if (d.isNoAudioVideo()) {
            parentDir = d.videoFileDir
            name = d.videoDownloadName
        }
        Log.i(TAG, "parentDir parentDir = $parentDir")
        Log.i(TAG, "parentDir name = $name")

        if (!TextUtils.isEmpty(parentDir)
            && !TextUtils.isEmpty(name)) {
            // The block count grows by one for each whole DOWNLOAD_UNIT of known size. Example:
            // lSize 25 MiB gives 26214400 / 10485760 = 2, plus 1 = 3. An unknown size of 0 gives
            // 1.
            val blockCount = (d.lSize / DOWNLOAD_UNIT + 1).toInt()
            d.downloadID = WMDownloadManager.getInstance().createDownloader(downloadUrl, File(parentDir), name, blockCount)
            Log.i(TAG, "setData d.downloadID " + d.downloadID)

            WMDownloadManager.getInstance().getStatus(d.downloadID)
        }

        if (d.isNoAudioVideo()) {
            parentDir = d.audioFileDir
            name = d.audioDownloadName
            Log.i(TAG, "setData m4aParentDir = $parentDir")
            Log.i(TAG, "setData m4aName = $name")
            if (!TextUtils.isEmpty(parentDir)
                && !TextUtils.isEmpty(name)) {
                val size = (d.audioLSize / DOWNLOAD_UNIT + 1).toInt()
                d.audioDownloadID = WMDownloadManager.getInstance().createDownloader(d.audioUrl, File(parentDir), name, size)
                Log.i(TAG, "setData d.audioDownloadID " + d.audioDownloadID)

                WMDownloadManager.getInstance().getStatus(d.audioDownloadID)
            }
        }
    }


    /**
     * okdownload's speed text (its SpeedCalculator keeps this formatter private), e.g. "1.5 MB/s".
     */
    private fun humanReadableSpeed(bytes: Long, si: Boolean): String = Util.humanReadableBytes(bytes, si) + "/s"

    companion object {
        const val TAG = "DownloadViewModel"
        /**
         * 10 * 1024 * 1024 = 10,485,760 bytes, the step by which initData divides a size to get a
         * downloader's block count.
         */
        const val DOWNLOAD_UNIT = 10 * 1024 * 1024

        /**
         * Read from Holder when the companion is initialized. The first access builds the view
         * model, which registers the listener and starts loading the list.
         */
        private val instance = Holder.INSTANCE

        @JvmStatic
        fun getInstance(): DownloadViewModel = instance
    }

    /**
     * The JVM runs Holder's initializer once, even when several threads reach it first at the same
     * time, so there is one INSTANCE.
     */
    object Holder {
        val INSTANCE = DownloadViewModel()
    }

}
