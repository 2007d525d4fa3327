/*
 * Carries a wxcode with the method "get.publics.wxtoken".
 */
package com.garsaza.watermark.http.httpBody;

public class WechatTokenCodeBody extends CommonBody {
    private String method = "get.publics.wxtoken";
    private String wxcode;

    public WechatTokenCodeBody(String wxcode) {
        this.wxcode = wxcode;
    }
}
