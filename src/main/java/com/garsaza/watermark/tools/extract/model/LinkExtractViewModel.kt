/*
 * Turns a pasted link into a RemoveResponse for observers. removeWM checks connectivity and, for
 * configured hosts, resolves the link on the IO dispatcher. It then collects the repository stream
 * under a 20-second timeout. For YouTube results it prunes and reorders the subtitle, audio, video
 * and image lists in place, tags every media item with the social-media flag, and emits the result
 * to dataFlow. Failures either reset dataFlow to an empty response plus a toast or limitFlow
 * signal, or report the caller's order on serverTimeOutFlow.
 */
package com.garsaza.watermark.tools.extract.model

import android.util.Log
import com.garsaza.watermark.R
import com.garsaza.watermark.base.kt.BaseViewModel
import com.garsaza.watermark.base.kt.CommonApp
import com.garsaza.watermark.http.httpBean.RemoveResponse
import com.garsaza.watermark.manager.WMDownloadManager
import com.garsaza.watermark.tools.extract.LimitThrowable
import com.garsaza.watermark.tools.extract.TimeoutThrowable
import com.garsaza.watermark.tools.extract.repository.LinkExtractRepository
import com.garsaza.watermark.tools.extract.tool.URLRedirector
import com.garsaza.watermark.utils.NetworkUtils
import com.garsaza.watermark.utils.ToastUtil
import com.cyberia.douying.common.extension.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

class LinkExtractViewModel : BaseViewModel() {

    val repository = LinkExtractRepository.getInstance()

    private val _dataFlow by lazy { MutableStateFlow(RemoveResponse()) }

    /**
     * With no replay and no buffer, a value emitted while nobody collects is dropped, so the limit
     * signal only reaches an active collector.
     */
    private val _limitFlow by lazy { MutableSharedFlow<String>() }
    val limitFlow: SharedFlow<String>
        get() = _limitFlow.asSharedFlow()

    /**
     * 社交媒体链接的所有视频、图片、音频都标记为需要走梯子
     */
    private fun checkNeedLadder(url: String, res: RemoveResponse): RemoveResponse {
        // Only the first component of the returned pair is used, and the same flag is written to
        // every video, image and audio item.
        val isSocialMedialLink = FunctionUtils.isSocialMediaLink(url)
        for (video in res.videos) {
            video.needLadder = isSocialMedialLink.first
        }
        for (image in res.images) {
            image.needLadder = isSocialMedialLink.first
        }
        for (audio in res.audios) {
            audio.needLadder = isSocialMedialLink.first
        }
        return res
    }

    private fun filter1080(data : MutableList<RemoveResponse.YouTubeData>) {
        if (data.isEmpty())
            return
        // filter and take build new lists, so clearing data afterwards does not empty result.
        var result = data.filter {
            it.width == 1080L || it.height == 1080L
        }
        // Example: sizes [1920x1080, 640x360] keep only 1920x1080. Sizes [640x360, 1280x720] have
        // no 1080 side, so sorting by width keeps only 1280x720.
        if (result.isEmpty()) {
            // 如果没有找到1080p的结果，按分辨率从大到小排序，这里直接以width为排序基准即可
            if (data.size > 1)
                data.sortByDescending { it.width }
            result = data.take(1)
        }
        data.clear()
        data.addAll(result)
    }

    private fun filterAudio(data : MutableList<RemoveResponse.YouTubeData>) {
        // 先按类型/格式过滤，仅处理mp3,weba/opus,m4a/mp4a类型的元素
        val typeFilteredData = data.filter {
            // Items matching none of these type or format values are dropped entirely and never
            // reach the output.
            it.type == "mp3" || it.format == "opus" ||
                    it.format == "m4a" || it.format == "mp4a"
        }
        for (item in typeFilteredData) {
            // Only opus and mp4a formats are renamed. An item with format m4a keeps whatever type
            // it already had.
            when {
                item.format == "opus" -> {
                    item.type = "weba"
                }

                item.format == "mp4a" -> {
                    item.type = "m4a"
                }
            }
        }

        // groupBy keeps first-encounter order, so types are processed in the order they first
        // appear in data.
        val groupedByAudioType = typeFilteredData.groupBy { it.type }

        val resultListTemp = ArrayList<RemoveResponse.YouTubeData>()
        val listOld = ArrayList<RemoveResponse.YouTubeData>()
        for ((_, filterByType) in groupedByAudioType) {
            // 先找中文的
            val chineseItem = filterByType.find { it.language == "中文" }
            // Tracks whether a Chinese or English entry was found. The first item of the group is
            // used only when neither exists.
            var result = false
            if (chineseItem != null) {
                listOld.add(chineseItem)
                // The original stays in the output and a copy flagged isNeedConvert is added
                // alongside it, so each chosen track appears twice.
                val needConvertItem = chineseItem.clone()
                needConvertItem.isNeedConvert = true
                resultListTemp.add(needConvertItem)
                result = true
            }

            // 加入英文
            val englishItem = filterByType.find { it.language == "英文" }
            if (englishItem != null) {
                listOld.add(englishItem)
                val needConvertItem = englishItem.clone()
                needConvertItem.isNeedConvert = true
                resultListTemp.add(needConvertItem)
                result = true
            }
            if (!result) {
                filterByType.firstOrNull()?.let {
                    listOld.add(it)
                    val needConvertItem = it.clone()
                    needConvertItem.isNeedConvert = true
                    resultListTemp.add(needConvertItem)
                }
            }
        }

        // 按语言分组后，每个语言取一个
        val groupedByLanguage = resultListTemp.groupBy { it.language }
        // Copies are deduplicated across types by language but originals are not. If m4a and weba
        // both have Chinese, both originals stay and only the m4a copy, met first, survives.
        val finalResult = groupedByLanguage.values.flatMap { it.take(1) }

        data.clear()
        data.addAll(listOld)
        data.addAll(finalResult)
    }

    private fun filterSubtitle(data : MutableList<RemoveResponse.YouTubeData>) {
        // 按语言分组后，每个语言取一个
        val groupedByLanguage = data.groupBy { it.language }
        val finalResult = groupedByLanguage.values.flatMap { it.take(1) }

        data.clear()
        data.addAll(finalResult)
    }

    private fun filterVideo(data : MutableList<RemoveResponse.YouTubeData>) {
        val rList = data.filter {
            // Drops any stream under 144 in either dimension.
            it.width >= 144 && it.height >= 144
        }
        // 视频只保留webm，以及format字段以av开头的mp4
        val typeFiltered = rList.filter {
            when (it.type) {
                "webm" -> true
                "mp4" -> it.format.startsWith("av")
                else -> false
            }
        }

        // 按分辨率和type分组，每组取一个元素
        val groupedByResolutionAndType = typeFiltered.groupBy { Pair(it.width, it.type) }
        val finalRList = mutableListOf<RemoveResponse.YouTubeData>()
        for ((_, list) in groupedByResolutionAndType) {
            finalRList.addAll(list.take(1))
        }

        data.clear()
        data.addAll(finalRList)

        if (data.size > 1)
            // sortByDescending is stable, so equal widths, such as webm and mp4 at 1920, keep
            // their grouped order.
            data.sortByDescending { it.width }
    }

    private fun findM4AAudioUrl(data : List<RemoveResponse.YouTubeData>) : RemoveResponse.YouTubeData? {
        // After filterAudio the originals come before their flagged copies, so this returns an
        // original entry.
        return data.find { it.type == "m4a" || it.format == "mp4a" }
    }

    private fun findWebAAudioUrl(data : List<RemoveResponse.YouTubeData>) : RemoveResponse.YouTubeData? {
        return data.find { it.type == "weba" || it.format == "opus" }
    }

    //是否需要重定向url
    private fun needRedirect(url : String) : Boolean{
        // A link needs redirecting when it contains any configured entry as a substring. A null or
        // empty list disables redirecting.
        val needRedirectUrlList = WMDownloadManager.getInstance().needRedirectUrlList
        if(needRedirectUrlList.isNullOrEmpty()) return false
        for(item in needRedirectUrlList){
            if(url.contains(item)){
                return true
            }
        }
        return false
    }

    /**
     * Rebuilds videoList with streams that have hasAudio == 1 first, then the rest, keeping
     * relative order within each part.
     */
    private fun sortAudio(videoList : MutableList<RemoveResponse.YouTubeData>, m4a : RemoveResponse.YouTubeData?, weba :  RemoveResponse.YouTubeData?){
        val hasAudioList = ArrayList<RemoveResponse.YouTubeData>()
        val noAudioList = ArrayList<RemoveResponse.YouTubeData>()
        for (item in videoList){
            if(item.hasAudio == 1){
                hasAudioList.add(item)
            }else{
                noAudioList.add(item)
            }
        }
        val noAudioM4AList = ArrayList<RemoveResponse.YouTubeData>(noAudioList.size)

        for (item in noAudioList){
            // mp4 streams borrow the m4a track and webm streams the weba track. Without a matching
            // track the stream is kept with its audio fields untouched.
            if(item.type == "mp4" && m4a != null){
                //其他都用m4a
                item.audioUrl = m4a.url
                item.audioSize = m4a.size
            }else if(item.type == "webm" && weba != null){
                //其他都用weba
                item.audioUrl = weba.url
                item.audioSize = weba.size
            }
            noAudioM4AList.add(item)
        }
        videoList.clear()
        videoList.addAll(hasAudioList)
        videoList.addAll(noAudioM4AList)
    }

    val dataFlow: StateFlow<RemoveResponse> get() = _dataFlow.asStateFlow()

    /**
     * Checks videos, images, audios, then texts. When all are empty it returns 0, the same as for
     * videos.
     */
    fun getNotNullPosition(): Int {
        if(_dataFlow.value.videos.isNotEmpty()){
            return 0
        }
        if(_dataFlow.value.images.isNotEmpty()){
            return 1
        }
        if(_dataFlow.value.audios.isNotEmpty()){
            return 2
        }
        if(_dataFlow.value.texts.isNotEmpty()){
            return 3
        }
        return 0
    }

    private val _serverTimeOutFlow by lazy { MutableSharedFlow<Int>() }
    val serverTimeOutFlow: SharedFlow<Int> get() = _serverTimeOutFlow.asSharedFlow()

    fun removeWM(url: String, order: Int): Job = launch {
        try {
            if (NetworkUtils.isConnected()) {
                // 视频url
                var videoUrl = url

                // 是否需要重定向url
                if(needRedirect(videoUrl)){
                    // Redirect resolution starts from the caller's url and runs before
                    // withTimeout, so its time is not counted in the 20-second limit.
                    videoUrl = withContext(Dispatchers.IO){
                        Log.w("LinkExtractViewModel", "needRedirect url = $url")
                        URLRedirector.getFinalURL(url)
                    }
                }

                // The 20000 ms limit covers the whole collection. Running past it throws
                // TimeoutCancellationException, handled by the catch below.
                withTimeout(20000){
                    // collectLatest cancels handling of an earlier result when a newer one
                    // arrives.
                    repository.removeWM(videoUrl).collectLatest {
                        when {
                            // Loading and failure states are ignored and leave dataFlow as it was.
                            it.isLoading -> {

                            }

                            it.isFailure -> {

                            }

                            !it.isError -> {
                                // A success with a null payload emits nothing.
                                it.getOrNull()?.let {
                                    if(it.data.isYouTube){
                                        filterSubtitle(it.data.yTexts)
                                        filterAudio(it.data.yAudios)
                                        filterVideo(it.data.yVideos)
                                        // Runs after filterAudio so the m4a and weba lookups see
                                        // the pruned audio list.
                                        sortAudio(it.data.yVideos, findM4AAudioUrl(it.data.yAudios), findWebAAudioUrl(it.data.yAudios))
                                        filter1080(it.data.yImages)
                                    }

                                    // Uses the redirected url when one was resolved, so the flag
                                    // reflects the final link.
                                    val checkNeedLadderRes = checkNeedLadder(videoUrl, it.data)
                                    _dataFlow.emit(checkNeedLadderRes)
                                }
                            }

                            else -> {
                                val exception = it.exceptionOrNull()
                                when(exception){
                                    is TimeoutThrowable -> {
                                        // A server-side timeout only reports the caller's order
                                        // and does not clear dataFlow.
                                        _serverTimeOutFlow.emit(order)
                                    }

                                    else -> {
                                        // Any other error first clears dataFlow. A null exception
                                        // stops there without a toast or limit signal.
                                        _dataFlow.emit(RemoveResponse())
                                        exception?.let { ex ->
                                            if (ex is LimitThrowable) {
                                                _limitFlow.emit("")
                                            } else {
                                                ToastUtil.showCustomTextCenter(ex.message)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } else {
                _dataFlow.emit(RemoveResponse())
                // Offline requests clear previous results before the network-error toast.
                ToastUtil.showCustomTextCenter(CommonApp.context.getString(R.string.tips_network_error))
            }
        }catch (e: TimeoutCancellationException){
            _dataFlow.emit(RemoveResponse())
            ToastUtil.showCustomTextCenter(CommonApp.context.getString(R.string.tips_network_timeout))
        }
    }

    /**
     * 通知提取错误
     */
    fun setExtractError(): Job = launch {
        // Clears shown results the same way as a failed extraction, then shows the invalid-link
        // toast.
        _dataFlow.emit(RemoveResponse())
        ToastUtil.showCustomTextCenter(CommonApp.context.getString(R.string.tips_link_invalid))
    }

}
