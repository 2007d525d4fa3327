/*
 * Turns the stages of a link-parse request into a single Boolean for a downstream collector. On
 * success it stores the parsed URL on the DownBean and emits true. On error it notifies the user
 * or the view model's limit flow, then emits false.
 */
package com.garsaza.watermark.tools.extract.model

import com.garsaza.watermark.base.kt.net.DataResult
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.http.httpBean.BaseResponse
import com.garsaza.watermark.http.httpBean.WXChannelParseResponse
import com.garsaza.watermark.tools.extract.LimitThrowable
import com.garsaza.watermark.utils.ToastUtil

import kotlinx.coroutines.flow.FlowCollector

class ParseLinkCollector<T>(
    private val bean: DownBean,
    private val collector: FlowCollector<Boolean>,
    private val model: DownloadViewModel
) : FlowCollector<DataResult<BaseResponse<WXChannelParseResponse>>> {

    override suspend fun emit(result: DataResult<BaseResponse<WXChannelParseResponse>>) {
        // The branches are checked in order, so a result counts as a success only when it is not
        // loading, failed or an error.
        when {
            result.isLoading -> {
                result.loading
            }
            result.isFailure -> {
                result.failureOrNull()
            }
            result.isError -> {
                result.exceptionOrNull()?.let { ex ->
                    when (ex) {
                        is LimitThrowable -> {
                            // A LimitThrowable is signalled through the model's limit flow instead
                            // of a toast.
                            model._limitFlow.emit("")
                        }
                        else -> ToastUtil.showCustomTextCenter(ex.message)
                    }
                }
                // False is emitted for every error, even when no exception is attached.
                collector.emit(false)
            }
            else -> {
                // If getOrNull returns null, nothing is emitted for this result.
                result.getOrNull()?.let { response ->
                    bean.url = response.data.url
                    collector.emit(true)
                }
            }
        }
    }
}
