/*
 * Reports a payment result as an event holding a type string, for which SUCCESS and FAIL are
 * provided, and an error code that the one-argument constructor leaves at 0.
 */
package com.garsaza.watermark.bean.vip;

public class PayResultEvent {
    public static final String SUCCESS="success";
    public static final String FAIL="FAIL";
    private String type;
    private int error_code;

    public PayResultEvent(String type) {
        this.type = type;
    }

    public PayResultEvent(String type, int error_code) {
        this.type = type;
        this.error_code = error_code;
    }

    public int getError_code() {
        return error_code;
    }

    public String getType() {
        return type;
    }
}
