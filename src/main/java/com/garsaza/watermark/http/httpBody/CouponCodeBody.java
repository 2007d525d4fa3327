/*
 * Carries one event string along with the common fields.
 */
package com.garsaza.watermark.http.httpBody;

public class CouponCodeBody extends CommonBody {
    private String event;

    public CouponCodeBody(String event) {
        super();
        this.event = event;
    }
}
