/*
 * Carries one integer order_id for a payment check, along with the common fields.
 */
package com.garsaza.watermark.http.httpBody;

public class CheckPayBody extends CommonBody {
    private int order_id;

    public CheckPayBody(int order_id) {
        this.order_id = order_id;
    }
}
