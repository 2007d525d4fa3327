/*
 * Asks for an app token using method "get.app.token" and type "app".
 */
package com.garsaza.watermark.http.httpBody;

public class OOSBody extends CommonBody {
    private String method = "get.app.token";
    private String type = "app";
}
