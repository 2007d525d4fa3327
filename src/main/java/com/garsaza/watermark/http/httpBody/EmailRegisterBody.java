/*
 * Registration by email: it sets type "5", uses the email as email, tid and name, and adds the
 * password, the device uuid as imei and the app channel.
 */
package com.garsaza.watermark.http.httpBody;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.manager.UUIDManager;

public class EmailRegisterBody extends RegisterBody{
    private String password;

    public EmailRegisterBody(String email,String password){
        this.password = password;
        setType("5");
        setEmail(email);
        setTid(email);
        setName(email);
        setImei(UUIDManager.getInstance().getUuid());
        setChannel(BaseApplication.getChannelName(BaseApplication.instance));
    }
}
