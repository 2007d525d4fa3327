/*
 * Public record of a channel entry whose fields Gson fills from the snake_case keys named in each
 * @SerializedName. Some Java names keep the key spelling and others are camelCase.
 */
package com.garsaza.watermark.http.httpBean;

import com.google.gson.annotations.SerializedName;

public class WXChannelListResponse {

    @SerializedName("status")
    public int status;
    @SerializedName("id")
    public long id;
    /**
     * wxSserid receives the wx_userid key. The annotation, not the field name, decides the
     * mapping, so renaming the field does not change parsing.
     */
    @SerializedName("wx_userid")
    public String wxSserid;
    @SerializedName("user_id")
    public int userId;
    @SerializedName("type")
    public int type;
    @SerializedName("title")
    public String title;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("cover_url")
    public String cover_url;
    @SerializedName("pics")
    public String pics;
    @SerializedName("hash")
    public String hash;
    @SerializedName("object_id")
    public String objectId;
    @SerializedName("object_nonce_id")
    public String objectNonceId;
    @SerializedName("request_time")
    public long request_time;
    @SerializedName("hook_time")
    public long hook_time;
    @SerializedName("create_time")
    public long create_time;
}
