package com.garsaza.watermark.bean;

/**
 * Reply of WeChat's "auth" check: errcode 0 means the access token is still valid.
 */
public class WXCheckToken {
    public int errcode;
    public String errmsg;
}
