/*
 * Registration by phone: it sets type "6", uses the phone as tid and name, and adds the vcode, the
 * device uuid as imei and the app channel.
 */
package com.garsaza.watermark.http.httpBody;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.manager.UUIDManager;

public class PhoneRegisterBody extends RegisterBody{
    private String vcode;

    public PhoneRegisterBody(String phone,String vcode){
        this.vcode = vcode;
        setType("6");
        setTid(phone);
        setName(phone);
        setImei(UUIDManager.getInstance().getUuid());
        setChannel(BaseApplication.getChannelName(BaseApplication.instance));
    }
}
