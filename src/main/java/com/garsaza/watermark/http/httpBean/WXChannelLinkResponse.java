/*
 * Carries one string read from the wx_link key; it has a getter but no setter.
 */
package com.garsaza.watermark.http.httpBean;

import com.google.gson.annotations.SerializedName;

public class WXChannelLinkResponse {

    @SerializedName("wx_link")
    private String wxLink;

    public String getWxLink() {
        return wxLink;
    }

}
