/*
 * Holds a list of download items, tracks which of them the user has selected, and relays download
 * progress from the repository returned by DownloadViewModel.getInstance() to the UI as row
 * indices. setData starts the repository observers, has the repository check each item, then
 * publishes the list on dataFlow. Repository status events are matched to rows by id and the row
 * index is emitted on downloadStatusFlow. The selection methods change selectItems and emit
 * changed rows on statusFlow, plus select-all and save-enabled flags. Save is enabled while any
 * selected item has downloadStatus 0 or 4, the statuses downloadAllSelect restarts.
 */
package com.garsaza.watermark.tools.extract.model

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.activity.result.OutlineUtils
import com.garsaza.watermark.R
import com.garsaza.watermark.base.kt.BaseViewModel
import com.garsaza.watermark.base.kt.CommonApp
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.utils.FileUtils
import com.garsaza.watermark.utils.ToastUtil
import com.cyberia.douying.common.extension.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

abstract class DownloadStatusViewModel : BaseViewModel() {

    companion object {
        const val TAG = "DownloadStatusViewModel"
    }

    private val repository = DownloadViewModel.getInstance()
    /**
     * Holds the same DownBean objects as dataFlow's list, and toggling uses indexOf and remove, so
     * membership follows DownBean equality.
     */
    var selectItems: MutableList<DownBean> = ArrayList()

    val limitFlow: SharedFlow<String> get() = _limitFlow.asSharedFlow()
    val dataFlow: StateFlow<List<DownBean>> get() = _dataFlow.asStateFlow()
    val statusFlow: SharedFlow<Int> get() = _statusFlow.asSharedFlow()
    val downloadStatusFlow: SharedFlow<Int> get() = _downloadStatusFlow.asSharedFlow()

    val selectAllFlow: SharedFlow<Boolean> get() = _selectAllFlow.asSharedFlow()
    val saveEnableFlow: SharedFlow<Boolean> get() = _saveEnableFlow.asSharedFlow()

    /**
     * These shared flows have no replay or buffer, so an event emitted while nothing collects is
     * lost, and emit suspends until current collectors take it.
     */
    private val _limitFlow: MutableSharedFlow<String> by lazy { MutableSharedFlow() }
    /**
     * Starts as an empty list so value reads before setData see no rows rather than null.
     */
    private val _dataFlow: MutableStateFlow<List<DownBean>> by lazy { MutableStateFlow(ArrayList()) }
    private val _statusFlow: MutableSharedFlow<Int> by lazy { MutableSharedFlow() }
    private val _downloadStatusFlow: MutableSharedFlow<Int> by lazy { MutableSharedFlow() }

    private val _selectAllFlow: MutableSharedFlow<Boolean> by lazy { MutableSharedFlow() }
    private val _saveEnableFlow: MutableSharedFlow<Boolean> by lazy { MutableSharedFlow() }

    private fun observerRepository() {
        launch {
            // Searches the current rows by id and updates only the first match; ids not in the
            // list are ignored. Example: an update whose id matches row 2 copies its status into
            // that item and emits 2. With collectLatest, a newer event cancels a handler still
            // suspended on emit.
            repository.downloadStatusFlow.collectLatest { data ->
                for (i in 0 until dataFlow.value.size) {
                    if (data.id == dataFlow.value[i].id) {
                        // The item is changed in place, so the StateFlow value keeps the same list
                        // and the UI learns of the change only through the emitted index.
                        dataFlow.value[i].copyStatus(data)
                        OutlineUtils.logInfoPair("dataFlow.value[", i, "] = ", dataFlow.value[i].progress, TAG)
                        _downloadStatusFlow.emit(i)
                        break
                    }
                }
            }
        }
        launch {
            repository.limitFlow.collectLatest {
                // Only the fact that a limit event occurred is forwarded; its value is dropped.
                _limitFlow.emit("")
            }
        }
    }

    /**
     * Toggles one row. Example: with 3 rows and 2 selected, selecting the third makes the sizes
     * equal and emits true on selectAllFlow.
     */
    fun select(position: Int) = launch {
        if (position >= _dataFlow.value.size) return@launch
        val media = _dataFlow.value[position]
        val index = selectItems.indexOf(media)

        if (index >= 0) {
            selectItems.remove(media)
        } else {
            selectItems.add(media)
        }

        _statusFlow.emit(position)
        // Select-all is decided only by comparing the count of selected items with the count of
        // rows.
        if (_dataFlow.value.size == selectItems.size) {
            _selectAllFlow.emit(true)
        } else {
            _selectAllFlow.emit(false)
        }

        val any = selectItems.any { it.downloadStatus == 0 || it.downloadStatus == 4 }
        if (any) {
            _saveEnableFlow.emit(true)
        } else {
            _saveEnableFlow.emit(false)
        }
    }

    /**
     * Replaces the selection with every row and emits each row index so all of them redraw.
     */
    fun selectAll() = launch {
        selectItems.clear()
        selectItems.addAll(_dataFlow.value)
        for (i in 0 until _dataFlow.value.size) {
            _statusFlow.emit(i)
        }

        val any = selectItems.any { it.downloadStatus == 0 || it.downloadStatus == 4 }
        if (any) {
            _saveEnableFlow.emit(true)
        } else {
            _saveEnableFlow.emit(false)
        }

        _selectAllFlow.emit(true)
    }

    fun copyLink(position: Int) {
        if (position >= _dataFlow.value.size) return
        val clip = ClipData.newPlainText("label", _dataFlow.value[position].userUrl)
        val clipboard =
            CommonApp.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(clip)
        ToastUtil.showCustomTextCenter(CommonApp.context.getString(R.string.text_link_copy))
    }

    open fun downloadAllSelect(): Job = launch {
        for (i in 0 until selectItems.size) {
            val d = selectItems[i]
            // A selected item whose file already exists is not downloaded again; it is marked with
            // status 6 and its row is refreshed.
            if (FileUtils.isFileExists(d.filePath).not()) {
                // A missing file is downloaded again only for status 0 or 4; items in any other
                // status are left as they are.
                if (d.downloadStatus == 0 || d.downloadStatus == 4) {  //重新下载
                    OutlineUtils.logDebug("setData d.downloadID ", d.downloadID, TAG)
                    repository.startDownload(d)
                }
            } else {
                d.downloadStatus = 6
                val row = _dataFlow.value.indexOf(d)
                if (row >= 0) _downloadStatusFlow.emit(row)
            }
        }
        // Save is turned off after the loop whatever each item's outcome was.
        _saveEnableFlow.emit(false)
    }

    fun unSelectAll() = launch {
        // The copy keeps the previous selection so every formerly selected row index is
        // emitted after the clear.
        val temp = ArrayList(selectItems)
        selectItems.clear()
        for (item in temp) {
            val row = _dataFlow.value.indexOf(item)
            if (row >= 0) _statusFlow.emit(row)
        }

        val any = selectItems.any { it.downloadStatus == 0 || it.downloadStatus == 4 }
        if (any) {
            _saveEnableFlow.emit(true)
        } else {
            _saveEnableFlow.emit(false)
        }

        _selectAllFlow.emit(false)
    }

    /**
     * The observers start before the list is published, so a status event that arrives in between
     * is matched against the previous rows and not the new list.
     */
    fun setData(list: List<DownBean>) = launch {
        observerRepository()
        for (d in list) {
            repository.checkData(d)
        }
        _dataFlow.emit(list)
    }

    /**
     * Positions at or past the list size are ignored; progress for the started item comes back
     * through the id-matching observer.
     */
    fun startDownload(position: Int) {
        if (position >= _dataFlow.value.size) return
        repository.startDownload(dataFlow.value[position])
    }

    fun stopAllDownloading() {
        repository.stopAllDownloading()
    }

    open fun stopDownload(position: Int) {
        if (position >= dataFlow.value.size) return
        launch {
            repository.stopDownload(dataFlow.value[position])
        }
    }

    fun startDownloadSubtitle(position: Int) {
        if (position >= _dataFlow.value.size) return
        repository.startDownloadSubtitle(dataFlow.value[position])
    }
}
