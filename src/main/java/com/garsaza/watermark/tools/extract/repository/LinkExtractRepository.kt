/*
 * Wraps five server calls (channel list, channel link, channel parse, channel delete and watermark
 * removal) as cold flows that each make one blocking request and emit a single DataResult. Each
 * flow maps the HTTP status to a result: 200 passes the body, 424 gives a TimeoutThrowable, 410 a
 * LimitThrowable with the status message, 400 the server message or a generic service error, 403 a
 * not-logged-in message, and any other code a fallback string. Exceptions thrown by the request
 * become a network-error result, so collectors get one emission and no thrown exception. All
 * request work runs on Dispatchers.IO.
 */
package com.garsaza.watermark.tools.extract.repository

import androidx.activity.result.OutlineUtils
import com.garsaza.watermark.R
import com.garsaza.watermark.base.kt.CommonApp
import com.garsaza.watermark.base.kt.net.DataResult
import com.garsaza.watermark.base.kt.repository.BaseRepository
import com.garsaza.watermark.http.SSLHttpManager
import com.garsaza.watermark.http.SSLListHttpManager
import com.garsaza.watermark.http.SSLRemoveHttpManager
import com.garsaza.watermark.http.api.RemoveApi
import com.garsaza.watermark.http.httpBean.BaseResponse
import com.garsaza.watermark.http.httpBean.RemoveResponse
import com.garsaza.watermark.http.httpBean.WXChannelLinkResponse
import com.garsaza.watermark.http.httpBean.WXChannelListResponse
import com.garsaza.watermark.http.httpBean.WXChannelParseResponse
import com.garsaza.watermark.http.httpBody.ChannelsDelBody
import com.garsaza.watermark.http.httpBody.ChannelsListBody
import com.garsaza.watermark.http.httpBody.ChannelsParserBody
import com.garsaza.watermark.http.httpBody.CommonBody
import com.garsaza.watermark.http.httpBody.RemoveWMBody
import com.garsaza.watermark.tools.extract.LimitThrowable
import com.garsaza.watermark.tools.extract.TimeoutThrowable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class LinkExtractRepository : BaseRepository() {

    /**
     * getInstance hands out the single object held in Holder, but the constructor is public, so
     * other code can still create separate instances.
     */
    companion object{
        private val instance = Holder.INSTANCE

        /**
         * Lets Java callers write LinkExtractRepository.getInstance() without going through
         * Companion.
         */
        @JvmStatic
        fun getInstance(): LinkExtractRepository = instance
    }

    object Holder{
        val INSTANCE = LinkExtractRepository()
    }

    /**
     * Fetches the channel list through SSLListHttpManager, the same manager used by
     * kGetWXChannelDel, so both calls share that manager's setup.
     */
    fun getChannelList():Flow<DataResult<BaseResponse<List<WXChannelListResponse>>>> {
        return flow {
            // execute() blocks the calling thread, which is acceptable only because flowOn below
            // moves this block onto the IO dispatcher.
            val wxChannelListRequest = SSLListHttpManager.getInstance()
                .provideApi(RemoveApi::class.java).kGetWXChannelList(ChannelsListBody())
                .execute()
            // Worked example: a 400 whose status message is "bad id" yields Throwable("bad id"),
            // while a 400 with an empty message falls back to tips_service_error; a 500 lands in
            // else and also gives tips_service_error.
            val result: DataResult<BaseResponse<List<WXChannelListResponse>>> = when (wxChannelListRequest.code()) {
                // The body is wrapped as returned and is not checked for null here, so collectors
                // must handle a success whose body may be absent.
                200 -> DataResult.success(wxChannelListRequest.body())
                424 -> DataResult.error(TimeoutThrowable())
                410 -> DataResult.error(LimitThrowable(wxChannelListRequest.message()))
                400 -> DataResult.error(Throwable(
                        wxChannelListRequest.message().ifEmpty {
                            CommonApp.context.getString(R.string.tips_service_error)
                        }
                    )
                )
                403 -> DataResult.error(Throwable(CommonApp.context.getString(R.string.error_no_login)))
                else -> DataResult.error(Throwable(CommonApp.context.getString(R.string.tips_service_error)))
            }
            // This is the only emission on the normal path, so each collection produces exactly
            // one result.
            emit(result)
        }
            .catch {
                // Only the list and delete flows log the caught exception; the link, parse and
                // removal flows just convert it.
                OutlineUtils.logInfo("eror ", it.message, "LinkExtractRepository")
                // catch sees only exceptions from upstream of it, such as execute() failing on a
                // dropped connection, and it is allowed to emit a replacement value.
                emit(DataResult.error(Throwable(CommonApp.context.getString(R.string.tips_network_error))))
            }
            .flowOn(Dispatchers.IO)
    }

    /**
     * Requests the channel link through SSLHttpManager with an empty CommonBody, so it takes no
     * caller input.
     */
    fun getWXChannelLInk(): Flow<DataResult<BaseResponse<WXChannelLinkResponse>>>{
        return flow<DataResult<BaseResponse<WXChannelLinkResponse>>> {
            val wxChannelLinkRequest = SSLHttpManager.getInstance()
                .provideApi(RemoveApi::class.java).kGetWXChannelLInk(CommonBody())
                .execute()
            val result: DataResult<BaseResponse<WXChannelLinkResponse>> = when (wxChannelLinkRequest.code()) {
                200 -> DataResult.success(wxChannelLinkRequest.body())
                424 -> DataResult.error(TimeoutThrowable())
                410 -> DataResult.error(LimitThrowable(wxChannelLinkRequest.message()))
                400 -> DataResult.error(Throwable(
                        wxChannelLinkRequest.message().ifEmpty {
                            CommonApp.context.getString(R.string.tips_service_error)
                        }
                    )
                )
                403 -> DataResult.error(Throwable(CommonApp.context.getString(R.string.error_no_login)))
                else -> DataResult.error(Throwable(CommonApp.context.getString(R.string.tips_service_error)))
            }
            emit(result)
        }.catch {
            emit(DataResult.error(Throwable(CommonApp.context.getString(R.string.tips_network_error))))
        }.flowOn(Dispatchers.IO)
    }

    /**
     * The three arguments are packed into ChannelsParserBody in the order oid, nid, hash, so the
     * caller's argument order must match that constructor.
     */
    fun getWXChannelParser(oid: String, nid: String, hash: String): Flow<DataResult<BaseResponse<WXChannelParseResponse>>>{
        return flow<DataResult<BaseResponse<WXChannelParseResponse>>> {
            // Uses SSLHttpManager like getWXChannelLInk, not the list manager used by the list and
            // delete calls.
            val wxChannelParseRequest = SSLHttpManager.getInstance()
                .provideApi(RemoveApi::class.java).kGetWXChannelParser(ChannelsParserBody(oid,nid, hash))
                .execute()
            val result: DataResult<BaseResponse<WXChannelParseResponse>> = when (wxChannelParseRequest.code()) {
                200 -> DataResult.success(wxChannelParseRequest.body())
                424 -> DataResult.error(TimeoutThrowable())
                410 -> DataResult.error(LimitThrowable(wxChannelParseRequest.message()))
                400 -> DataResult.error(Throwable(
                        wxChannelParseRequest.message().ifEmpty {
                            CommonApp.context.getString(R.string.tips_service_error)
                        }
                    )
                )
                403 -> DataResult.error(Throwable(CommonApp.context.getString(R.string.error_no_login)))
                else -> DataResult.error(Throwable(CommonApp.context.getString(R.string.tips_service_error)))
            }
            emit(result)
        }.catch {
            emit(DataResult.error(Throwable(CommonApp.context.getString(R.string.tips_network_error))))
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Deletes one channel entry by its id; the result type is BaseResponse<Any> because no
     * particular payload is read back.
     */
    fun kGetWXChannelDel(id: Long): Flow<DataResult<BaseResponse<Any>>> {
        return flow {
            val wxChannelListRequest = SSLListHttpManager.getInstance()
                .provideApi(RemoveApi::class.java).kWXChannelDel(ChannelsDelBody(id))
                .execute()
            val result: DataResult<BaseResponse<Any>> = when (wxChannelListRequest.code()) {
                200 -> DataResult.success(wxChannelListRequest.body())
                424 -> DataResult.error(TimeoutThrowable())
                410 -> DataResult.error(LimitThrowable(wxChannelListRequest.message()))
                400 -> DataResult.error(Throwable(
                        wxChannelListRequest.message().ifEmpty {
                            CommonApp.context.getString(R.string.tips_service_error)
                        }
                    )
                )
                403 -> DataResult.error(Throwable(CommonApp.context.getString(R.string.error_no_login)))
                else -> DataResult.error(Throwable(CommonApp.context.getString(R.string.tips_service_error)))
            }
            emit(result)
        }
            .catch {
                OutlineUtils.logInfo("eror ", it.message, "LinkExtractRepository")
                emit(DataResult.error(Throwable(CommonApp.context.getString(R.string.tips_network_error))))
            }
            .flowOn(Dispatchers.IO)
    }

    /**
     * Sends the url in RemoveWMBody through SSLRemoveHttpManager, a separate manager from the
     * channel calls.
     */
    fun removeWM(url: String): Flow<DataResult<BaseResponse<RemoveResponse>>> {
        return flow {
            val removeResRequest = SSLRemoveHttpManager.getInstance()
                .provideApi(RemoveApi::class.java).removeWM(RemoveWMBody(url))
                .execute()
            // Unlike the other four flows, any status not listed here is reported as
            // tips_link_invalid rather than tips_service_error, so for example a 404 tells the
            // user the link is bad.
            val result: DataResult<BaseResponse<RemoveResponse>> = when (removeResRequest.code()) {
                200 -> DataResult.success(removeResRequest.body())
                424 -> DataResult.error(TimeoutThrowable())
                410 -> DataResult.error(LimitThrowable(removeResRequest.message()))
                400 -> DataResult.error(Throwable(
                    removeResRequest.message().ifEmpty {
                        CommonApp.context.getString(R.string.tips_service_error)
                    }
                    )
                )
                403 -> DataResult.error(Throwable(CommonApp.context.getString(R.string.error_no_login)))
                else -> DataResult.error(Throwable(CommonApp.context.getString(R.string.tips_link_invalid)))
            }
            emit(result)
        }.catch {
            emit(DataResult.error(Throwable(CommonApp.context.getString(R.string.tips_network_error))))
        }.flowOn(Dispatchers.IO)
    }
}
