/*
 * Fetches a channel link and a channel video list through LinkExtractRepository and publishes the
 * results on flows for a screen to collect. Each fetch first checks connectivity, then collects
 * the repository flow under a timeout and branches on each result's state: errors raise a limit
 * signal or show a toast, and success updates the link or data flow. A list result is cut to
 * LIMIT_COUNT entries, with the extra entries deleted on the server in the background. The kept
 * entries are then wrapped into a RemoveResponse. When there is no network, the fetch times out or
 * an extraction error is set, dataFlow is reset to an empty RemoveResponse. getNotNullPosition
 * reads the current dataFlow value to pick the first non-empty category.
 */
package com.garsaza.watermark.tools.extract.model

import android.text.TextUtils
import android.util.Log
import com.garsaza.watermark.R
import com.garsaza.watermark.base.kt.BaseViewModel
import com.garsaza.watermark.base.kt.CommonApp
import com.garsaza.watermark.http.httpBean.RemoveResponse
import com.garsaza.watermark.http.httpBean.WXChannelListResponse
import com.garsaza.watermark.tools.extract.LimitThrowable
import com.garsaza.watermark.tools.extract.TimeoutThrowable
import com.garsaza.watermark.tools.extract.repository.LinkExtractRepository
import com.garsaza.watermark.utils.NetworkUtils
import com.garsaza.watermark.utils.ToastUtil
import com.cyberia.douying.common.extension.launch
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

class ChannelLinkExtractViewModel: BaseViewModel(){

    /**
     * Source of all three remote calls used here: link fetch, list fetch and per-item delete.
     */
    private val repository = LinkExtractRepository.getInstance()

    /**
     * Starts as an empty string; as a StateFlow it does not re-notify collectors when the same
     * link is emitted again.
     */
    private val _linkFlow by lazy { MutableStateFlow("") }

    /**
     * Starts as an empty RemoveResponse and is replaced with a fresh empty one after network
     * errors, timeouts and most list errors.
     */
    private val _dataFlow by lazy { MutableStateFlow(RemoveResponse()) }

    /**
     * The emitted empty string carries no data and only signals a LimitThrowable. With no replay,
     * a signal emitted while nothing collects is lost.
     */
    private val _limitFlow by lazy { MutableSharedFlow<String>() }

    // 服务端请求超时
    private val _serverTimeOutFlow by lazy { MutableSharedFlow<Int>() }

    /**
     * Read-only views of the private flows, so only this ViewModel can emit.
     */
    val dataFlow: StateFlow<RemoveResponse> get() = _dataFlow.asStateFlow()

    val linkFlow: StateFlow<String> get() = _linkFlow.asStateFlow()

    val limitFlow: SharedFlow<String> get() = _limitFlow.asSharedFlow()

    val serverTimeOutFlow: SharedFlow<Int> get() = _serverTimeOutFlow.asSharedFlow()

    /**
     * Fetches the link with a 20 000 ms limit. Success goes to linkFlow, LimitThrowable goes to
     * limitFlow, and any other error shows its message. Errors here leave dataFlow unchanged.
     */
    fun getChannelLink() = launch {
        try {
            if (NetworkUtils.isConnected()) {
                // When the limit passes, withTimeout throws TimeoutCancellationException, which
                // the catch below turns into the timeout toast.
                withTimeout(20 * 1000L) {
                    // collectLatest cancels handling of an earlier emission when a newer one
                    // arrives.
                    repository.getWXChannelLInk().collectLatest {
                        when {
                            // Loading and failure states are read but produce no output.
                            it.isLoading -> {
                                it.loading.message
                            }

                            it.isFailure -> {
                                it.failureOrNull()
                            }

                            it.isError -> {
                                val e = it.exceptionOrNull()
                                // An error state without an exception produces no output.
                                if (e != null) {
                                    when (e) {
                                        is LimitThrowable -> {
                                            _limitFlow.emit("")

                                        }

                                        else -> {
                                            ToastUtil.showCustomTextCenter(e.message)

                                        }
                                    }
                                }

                            }

                            else -> {
                                // Only the wxLink field of the payload is published.
                                val data = it.getOrNull()
                                if (data != null) {
                                    _linkFlow.emit(data.data.wxLink)
                                }
                            }
                        }
                    }
                }
            } else {
                // No connection: no request is made, and dataFlow is cleared before the
                // network-error toast.
                _dataFlow.emit(
                    RemoveResponse()
                )
                ToastUtil.showCustomTextCenter(CommonApp.context.getString(R.string.tips_network_error))
            }

        } catch (e: TimeoutCancellationException) {
            // 请求超时
            _dataFlow.emit(RemoveResponse())
            // Covers the whole collection, not just the first response.
            ToastUtil.showCustomTextCenter(CommonApp.context.getString(R.string.tips_network_timeout))
        }
    }

    /**
     * Same pattern as getChannelLink but with an 8 000 ms limit. The order argument is not sent to
     * the server; it is only echoed back on serverTimeOutFlow.
     */
    fun getChannelList(order: Int) = launch {
        try {
            if (NetworkUtils.isConnected()) {
                withTimeout(8 * 1000L) {
                    repository.getChannelList().collectLatest {
                        when {
                            it.isLoading -> {
                                it.loading.message
                            }

                            it.isFailure -> {
                                it.failureOrNull()
                            }

                            it.isError -> {
                                val e = it.exceptionOrNull()
                                // A server-side TimeoutThrowable only emits order, leaving
                                // dataFlow and the toast untouched. Every other error clears
                                // dataFlow first.
                                when (e) {
                                    is TimeoutThrowable -> {
                                        _serverTimeOutFlow.emit(order)
                                    }

                                    else -> {
                                        _dataFlow.emit(RemoveResponse())
                                        if (e != null) {
                                            when (e) {
                                                is LimitThrowable -> {
                                                    _limitFlow.emit("")
                                                }

                                                else -> {
                                                    ToastUtil.showCustomTextCenter(e.message)
                                                }
                                            }
                                        }
                                    }
                                }


                            }

                            else -> {
                                val data = it.getOrNull()
                                if (data != null) {
                                    val list = data.data

                                    // Example: 5 entries give the first 2 to wrapData, and the
                                    // other 3 are sent for deletion.
                                    val newList = filterNewLimit(list)
                                    var response = wrapData(newList)
                                    _dataFlow.emit(response)

                                }
                            }
                        }
                    }
                }
            } else {
                _dataFlow.emit(RemoveResponse())
                ToastUtil.showCustomTextCenter(CommonApp.context.getString(R.string.tips_network_error))
            }

        } catch (e: TimeoutCancellationException) {
            // 请求超时
            _dataFlow.emit(RemoveResponse())
            ToastUtil.showCustomTextCenter(CommonApp.context.getString(R.string.tips_network_timeout))
        }
    }


    /**
     * Returns the first LIMIT_COUNT entries at once. The deletions it launches run without being
     * awaited, so the returned list does not depend on their outcome.
     */
    private fun filterNewLimit(videoList: List<WXChannelListResponse>): List<WXChannelListResponse> {
        if (videoList.size > LIMIT_COUNT) {
            val newList = videoList.take(LIMIT_COUNT)

            // 超出部分逐条在服务端删除
            val deleteList = videoList.drop(LIMIT_COUNT)
            launch {
                // Each extra entry gets its own child coroutine, so the deletions run side by
                // side.
                deleteList.forEach { object_ -> launch {
                    try {
                        // Results are only logged; a failed delete does not change the kept list
                        // or dataFlow.
                        repository.kGetWXChannelDel(object_.id).collect{  when{
                            it.isLoading -> {
                                it.loading.message
                            }
                            it.isFailure -> {
                                it.failureOrNull()
                            }
                            it.isError -> {
                                val e = it.exceptionOrNull()
                                Log.e("ChannelLinkExtractViewModel","删除失败: id = ${object_.id}, error = ${e?.message}")
                            }
                            else -> {
                                val baseResponse = it.getOrNull()
                                Log.i("ChannelLinkExtractViewModel","删除成功: id = ${object_.id}")
                            }
                        } }
                    } catch (e: Exception) {
                        // A thrown exception is logged with the entry id instead of escaping the
                        // coroutine.
                        Log.e("ChannelLinkExtractViewModel","删除异常: id = ${object_.id}, error = ${e.message}")
                    }
                } }
            }
            return newList

        } else {
            // A list of LIMIT_COUNT entries or fewer, including an empty one, is returned as is
            // and nothing is deleted.
            return videoList
        }
    }

    /**
     * An entry is skipped if any of hash, objectId, objectNonceId or cover_url is null or empty.
     * Each kept entry adds one Video and one Image, so both lists grow together.
     */
    private fun wrapData(list: List<WXChannelListResponse>): RemoveResponse {
        var response = RemoveResponse()
        list.forEach {
            if (!TextUtils.isEmpty(it.hash) &&
                !TextUtils.isEmpty(it.objectId) &&
                !TextUtils.isEmpty(it.objectNonceId) &&
                !TextUtils.isEmpty(it.cover_url)
            ) {
                val video = RemoveResponse.Video().apply {
                    hash = it.hash
                    objectId = it.objectId
                    objectNonceId = it.objectNonceId
                    cover = it.cover_url
                    // The video URL stays empty; the entry is identified by hash, objectId and
                    // objectNonceId instead.
                    this.video = ""
                    title = it.title ?: ""
                }
                response.videos.add(video)

                val image = RemoveResponse.Image().apply {
                    title = it.title
                    coverUrl
                    coverUrl = it.cover_url
                    // The cover URL serves as both the preview and the download address.
                    downloadUrl = it.cover_url
                    title = it.title ?: ""
                }
                response.images.add(image)
            }
        }
       return response
    }

    /**
     * Returns the tab index of the first non-empty category: videos 0, images 1, audios 2, texts
     * 3. If all are empty it returns 0. Results from wrapData fill videos whenever they are
     * non-empty, so they give 0.
     */
    fun getNotNullPosition(): Int {
        if (_dataFlow.value.videos.isNotEmpty()) {
            return 0
        } else if (_dataFlow.value.images.isNotEmpty()) {
            return 1
        } else if (_dataFlow.value.audios.isNotEmpty()) {
            return 2
        } else if (_dataFlow.value.texts.isNotEmpty()) {
            return 3
        }
        return 0
    }

    companion object {

        const val DELETE_COUNT = 0

        /**
         * 视频列表 > 2，只保留前2，其余删除
         */
        const val LIMIT_COUNT = 2
    }

    /**
     * Runs in a coroutine because emit suspends. It clears dataFlow and shows the invalid-link
     * toast.
     */
    fun setExtractError() = launch {
        _dataFlow.emit(RemoveResponse())
        ToastUtil.showCustomTextCenter(CommonApp.context.getString(R.string.tips_link_invalid))
    }
}
