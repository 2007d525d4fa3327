package com.garsaza.watermark.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garsaza.watermark.bean.vip.PayResultEvent;
import com.garsaza.watermark.constants.WatermarkConstants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives WeChat Pay's answer to the PayReq sent from VipActivity and hands it on as a
 * PayResultEvent, which VipActivity.checkPay turns into an order query. It shows nothing.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WatermarkConstants.WX_APP_ID);
        try {
            // handleIntent reports the answer back through onReq and onResp on this activity.
            if (!api.handleIntent(getIntent(), this)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 is a paid order; -1 (error) and -2 (cancelled) go on as a failure with
            // their code.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new PayResultEvent(PayResultEvent.SUCCESS));
            } else {
                EventBus.getDefault().post(new PayResultEvent(PayResultEvent.FAIL, baseResp.errCode));
            }
        }
        finish();
    }
}
