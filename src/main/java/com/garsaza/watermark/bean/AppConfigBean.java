/*
 * Holds the need_redirect string list that Gson fills from JSON; the getter returns it unchanged.
 */
package com.garsaza.watermark.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppConfigBean {
    @SerializedName("need_redirect")
    private List<String> needRedirect;

    public List<String> getNeedRedirect() {
        return needRedirect;
    }
}
