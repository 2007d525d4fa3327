package com.garsaza.watermark.bean;

/**
 * Reply of WeChat's "userinfo"; field names are WeChat's JSON keys.
 */
public class WXUserInfo {
    public String openid;
    public String nickname;
    public int sex;
    public String headimgurl;
    public String unionid;
}
