/*
 * Wraps a single vcode string with a getter and setter and no other logic.
 */
package com.garsaza.watermark.bean;

public class PhoneCheckCodeBean {

    private String vcode;

    public String getVcode() {
        return vcode;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }
}
