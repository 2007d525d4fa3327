/*
 * Retrofit service for the watermark-removal and channel endpoints, offered in two calling styles.
 * Methods returning Observable plug into RxJava chains. The k-prefixed methods and removeWM return
 * a Retrofit Call, which the caller must run itself with execute or enqueue. Every response
 * arrives wrapped in BaseResponse, so the code checks in GSonResponseBodyConverter apply to all of
 * them.
 */
package com.garsaza.watermark.http.api;

import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.http.httpBean.RemoveNumResponse;
import com.garsaza.watermark.http.httpBean.RemoveResponse;
import com.garsaza.watermark.http.httpBean.WXChannelLinkResponse;
import com.garsaza.watermark.http.httpBean.WXChannelListResponse;
import com.garsaza.watermark.http.httpBean.WXChannelParseResponse;
import com.garsaza.watermark.http.httpBody.ChannelsDelBody;
import com.garsaza.watermark.http.httpBody.ChannelsListBody;
import com.garsaza.watermark.http.httpBody.ChannelsParserBody;
import com.garsaza.watermark.http.httpBody.CommonBody;
import com.garsaza.watermark.http.httpBody.RemoveWMBody;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RemoveApi {

    /**
     * 获取视频号配置
     */
    @POST("api/channels/config")
    Observable<BaseResponse<WXChannelLinkResponse>> getWXChannelLInk(@Body CommonBody body);

    /**
     * 获取去水印次数
     */
    @POST("api/rm-mark/proxy_num")
    Observable<BaseResponse<RemoveNumResponse>> getRemoveWMNum(@Body CommonBody body);

    /**
     * Posts to the same path as getWXChannelLInk, but as a Call instead of an Observable, so code
     * outside RxJava can use it.
     */
    @POST("api/channels/config")
    Call<BaseResponse<WXChannelLinkResponse>> kGetWXChannelLInk(@Body CommonBody body);

    /**
     * The data field here is a JSON array, so Gson builds a List of WXChannelListResponse instead
     * of a single object.
     */
    @POST("api/channels/list")
    Call<BaseResponse<List<WXChannelListResponse>>> kGetWXChannelList(@Body ChannelsListBody body);

    /**
     * The data type is Object, so Gson fills it with generic maps, lists or primitives, and
     * callers mostly rely on the envelope.
     */
    @POST("api/channels/del")
    Call<BaseResponse<Object>> kWXChannelDel(@Body ChannelsDelBody body);

    /**
     * Sends a ChannelsParserBody and returns a Call whose result is wrapped as
     * WXChannelParseResponse.
     */
    @POST("api/channels/parser")
    Call<BaseResponse<WXChannelParseResponse>> kGetWXChannelParser(@Body ChannelsParserBody body);

    /**
     * 去水印功能
     */
    @POST("api/rm-mark/proxy")
    Call<BaseResponse<RemoveResponse>> removeWM(@Body RemoveWMBody body);


}
