/*
 * Handles the server's reply to a device registration. Only code 200 stores the hashed ID under
 * UUIDManager.OAID_KEY, which makes SDKManager.init skip registration on later starts; any other
 * code leaves it empty.
 */
package com.garsaza.watermark.manager;

import android.util.Log;

import com.garsaza.watermark.bean.EmptyBean;
import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.utils.SharePreUtils;

import io.reactivex.rxjava3.functions.Consumer;

class DeviceRegisterConsumer implements Consumer<BaseResponse<EmptyBean>> {
    /**
     * Hashed ID sent in the request; written to preferences only when the reply succeeds.
     */
    private final String oaid;

    public DeviceRegisterConsumer(String md5Oaid) {
        this.oaid = md5Oaid;
    }

    @Override
    public void accept(BaseResponse<EmptyBean> emptyBeanBaseResponse) throws Throwable {
        Log.i("SDKManager", "deviceRegister response.getCode() = " + emptyBeanBaseResponse.getCode());
        if (emptyBeanBaseResponse.getCode() == 200) {
            Log.i("SDKManager", "deviceRegister success");
            SharePreUtils.saveString(UUIDManager.OAID_KEY, oaid);
        }
    }
}
