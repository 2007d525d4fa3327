/*
 * Names one channel by its numeric id, which Gson writes under the key "id".
 */
package com.garsaza.watermark.http.httpBody;

import com.google.gson.annotations.SerializedName;

public class ChannelsDelBody extends CommonBody{

    @SerializedName("id")
    private long id;

    public ChannelsDelBody(long id) {
        this.id = id;
    }
}
