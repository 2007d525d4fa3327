/*
 * Registration through a third-party account: the caller supplies type, name, tid, head picture
 * and, optionally, an openid, and the constructor fills in the device uuid and the channel.
 */
package com.garsaza.watermark.http.httpBody;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.manager.UUIDManager;

public class ThirdRegisterBody extends RegisterBody{
    public ThirdRegisterBody(String type,String name,String tid,String head_pic,String openid){
        // Delegates to the four-argument constructor and then sets openid; the four-argument form
        // leaves openid null.
        this(type,name,tid,head_pic);
        setOpenid(openid);
    }

    public ThirdRegisterBody(String type,String name,String tid,String head_pic){
        setType(type);
        setTid(tid);
        setName(name);
        setHead_pic(head_pic);
        setImei(UUIDManager.getInstance().getUuid());
        setChannel(BaseApplication.getChannelName(BaseApplication.instance));
    }
}
