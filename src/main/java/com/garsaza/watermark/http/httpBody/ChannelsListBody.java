/*
 * Channel list request whose type, page and pageSize all default to 1, which asks for one item per
 * page.
 */
package com.garsaza.watermark.http.httpBody;

import com.google.gson.annotations.SerializedName;

public class ChannelsListBody extends CommonBody{

    @SerializedName("type")
    private int type = 1;

    @SerializedName("page")
    private int page = 1;

    @SerializedName("pageSize")
    private int pageSize = 1;

}
