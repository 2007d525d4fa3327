/*
 * Opens a WeChat customer service chat at the given URL through the WeChat open SDK, using the app
 * id from WatermarkConstants. If the installed WeChat reports an API level below the required one,
 * a centred toast tells the user instead.
 */
package com.garsaza.watermark.utils;

import android.content.Context;

import com.garsaza.watermark.constants.WatermarkConstants;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXService {

    public static void jumpWXService(Context ctx, String url) {
        IWXAPI api = WXAPIFactory.createWXAPI(ctx, WatermarkConstants.WX_APP_ID);
        int wxSdkVersion = api.getWXAppSupportAPI();
        // minimum WeChat API level supporting customer service chat
        if (wxSdkVersion >= 671090490) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_CORP_ID";
            req.url = url;
            // Hands the request to WeChat; the boolean result of sendReq is not checked.
            api.sendReq(req);
        } else {
            // ToastUtil posts the toast to the main thread, so this branch works from any calling
            // thread.
            ToastUtil.showCustomTextCenter("暂不支持拉起客服");
        }
    }
}
