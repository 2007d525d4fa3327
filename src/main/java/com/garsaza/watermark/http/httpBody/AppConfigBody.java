/*
 * Adds a tag fixed to "client" to the common request fields, for app configuration requests.
 */
package com.garsaza.watermark.http.httpBody;

public class AppConfigBody extends CommonBody{
    private String tag = "client";
}
