package com.garsaza.watermark.http.httpBean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of api/channels/parser: the playable address of one WeChat Channels item.
 */
public class WXChannelParseResponse {

    @SerializedName("url")
    public String url;
}
