/*
 * Wraps the WeChat OpenSDK for a view. The constructor creates and registers an IWXAPI only when
 * the "check_agreement" preference is true. openWechat and startWxLogin use that handle and return
 * quietly when it was not created.
 */
package com.garsaza.watermark.presenter;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.constants.WatermarkConstants;
import com.garsaza.watermark.model.WechatModel;
import com.garsaza.watermark.utils.SharePreUtils;
import com.garsaza.watermark.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatPresenter extends BasePresenter<BaseView, WechatModel> {

    /**
     * Stays null unless the agreement flag was already true at construction; accepting later does
     * not create it for this instance.
     */
    private IWXAPI wxApi;

    public WechatPresenter(BaseView baseView) {
        super(baseView);

        //注册微信
        if (SharePreUtils.getBoolean("check_agreement", false)) {
            wxApi = WXAPIFactory.createWXAPI(BaseApplication.instance, WatermarkConstants.WX_APP_ID, true);
            // Registers the same app id the handle was created with, which the SDK needs before
            // requests are sent.
            wxApi.registerApp(WatermarkConstants.WX_APP_ID);
        }
    }

    @Override
    public final void initModel() {
        this.model = new WechatModel();
    }

    /**
     * May return null when the agreement flag was false at construction.
     */
    public IWXAPI getWxApi() {
        return this.wxApi;
    }

    /**
     * 打开微信
     */
    public void openWechat() {
        if (wxApi == null) {
            return;
        } else {
            if (wxApi.isWXAppInstalled()) {
                wxApi.openWXApp();
            } else {
                // Shows a centred toast for 1000 ms.
                ToastUtil.showCustomTextCenter("请先安装微信客户端", 1000L);
            }
        }
    }

    public void startWxLogin() {
        if (wxApi == null) {
            return;
        } else {
            if (!wxApi.isWXAppInstalled()) {
                ToastUtil.showCustomTextCenter("您还未安装微信客户端", 1000L);
                return;
            }
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks the user to authorise access to profile info; state is echoed
            // back in WeChat's response so the request can be matched, and the result arrives
            // asynchronously through the SDK's response handler.
            req.scope = "snsapi_userinfo";
            req.state = "videoMaker_app_wechat";
            wxApi.sendReq(req);
        }
    }
}
