/*
 * Builds the web page and API base addresses by joining a scheme prefix with host and path parts.
 */
package com.garsaza.watermark.constants;

public class UrlConstants {

    public static final String URL_HEAD = "https://";

    /**
     * These fields are not final, so they can be reassigned. TUTORIAL_RUL, API_BASE_URL and the
     * policy addresses are concatenated once at class initialisation, so later changes to WEB_URL
     * or BASE_URL do not reach them.
     */
    public static String WEB_URL = URL_HEAD + "app.example/";
    public static String BASE_URL = URL_HEAD + "www.app.example/";
    public static String TUTORIAL_RUL = WEB_URL+"study.html";
    public static String WM_API_BASE_URL = URL_HEAD + "api.app.example";
    public static String API_BASE_URL = BASE_URL;
    //用户服务协议地址
    public static String USER_PROTOCOL = WEB_URL + "policy/service";
    //隐私政策地址
    public static String PRIVACY_POLICY = WEB_URL + "policy/privacy";
    //儿童隐私政策指引地址
    public static String CHILDREN_PRIVACY_POLICY = WEB_URL + "policy/children_privacy";
    //去水印广告信息
    public static String BANNER_URL = WEB_URL + "policy/remove_watermark";
}
