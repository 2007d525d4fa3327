/*
 * Carries oid, nid and hash strings, each set only by the constructor and written under the Gson
 * keys shown.
 */
package com.garsaza.watermark.http.httpBody;

import com.google.gson.annotations.SerializedName;

public class ChannelsParserBody extends CommonBody{
    @SerializedName("oid")
    private String oid;


    @SerializedName("nid")
    private String nid;

    @SerializedName("hash")
    private String hash;

    public ChannelsParserBody(String oid, String nid, String hash) {
        this.oid = oid;
        this.nid = nid;
        this.hash = hash;
    }
}
