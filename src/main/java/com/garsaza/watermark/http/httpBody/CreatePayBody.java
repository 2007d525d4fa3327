/*
 * Payment creation request holding a pay channel, pid, route path and coupon id; ALIPAY and WECHAT
 * supply the values for the channel.
 */
package com.garsaza.watermark.http.httpBody;

public class CreatePayBody extends CommonBody {
    public final static String ALIPAY = "alipay";
    public final static String WECHAT = "wechat";

    private String pay_channel;
    private int pid;
    private String route_path;

    private String coupon_id;

    public CreatePayBody(String pay_channel, int pid, String route_path, String coupon_id) {
        this.pay_channel = pay_channel;
        this.pid = pid;
        this.route_path = route_path;
        this.coupon_id = coupon_id;
    }
}
