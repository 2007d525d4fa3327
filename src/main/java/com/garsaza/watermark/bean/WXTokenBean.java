package com.garsaza.watermark.bean;

/**
 * Reply of WeChat's oauth2 token calls; field names are WeChat's JSON keys.
 */
public class WXTokenBean {
    public String access_token;
    public long expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
}
