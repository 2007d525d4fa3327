/*
 * Sends a mobile number with the method "get.publics.vcode".
 */
package com.garsaza.watermark.http.httpBody;

public class PhoneCheckCodeBody extends CommonBody {
    private String method = "get.publics.vcode";
    private String mobile;

    public PhoneCheckCodeBody(String mobile) {
        this.mobile = mobile;
    }
}
