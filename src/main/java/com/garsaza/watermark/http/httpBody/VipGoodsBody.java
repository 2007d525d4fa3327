/*
 * Adds time_zone, region and method fields to the common request fields.
 */
package com.garsaza.watermark.http.httpBody;

public class VipGoodsBody extends CommonBody {
    private String time_zone;
    private String region;
    private String method;

}
