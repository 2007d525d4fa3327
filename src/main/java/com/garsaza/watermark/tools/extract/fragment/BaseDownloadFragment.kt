/*
 * Abstract base for download-list fragments: the selection and batch-download hooks do nothing
 * unless a subclass overrides them, while the download checks read from and delegate to the view
 * model.
 */
package com.garsaza.watermark.tools.extract.fragment

import androidx.viewbinding.ViewBinding
import com.garsaza.watermark.base.kt.BaseViewModelFragment
import com.garsaza.watermark.tools.extract.model.DownloadStatusViewModel

abstract class BaseDownloadFragment<VB : ViewBinding, VM : DownloadStatusViewModel> : BaseViewModelFragment<VB, VM>() {

    /**
     * 批量下载选中的数据
     */
    open fun downloadAllSelect() {}

    /**
     * 全选
     */
    open fun selectAll() {}

    /**
     * 取消全选
     */
    open fun unSelectAll() {}

    /**
     * 是否有下载中（downloadStatus == 2）的数据
     */
    fun hasDownloading(): Boolean {
        // Reads only the current value of dataFlow, so an empty list returns false.
        return viewModel.dataFlow.value.any { it.downloadStatus == 2 }
    }

    /**
     * 暂停所有下载中数据
     */
    fun stopAllDownloading() {
        // Delegates entirely to the view model; this class keeps no download state itself.
        viewModel.stopAllDownloading()
    }
}
