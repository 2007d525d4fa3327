/*
 * Wraps one count that Gson reads from the JSON key extract_video_num through @SerializedName; it
 * stays 0 when the key is absent.
 */
package com.garsaza.watermark.http.httpBean;

import com.google.gson.annotations.SerializedName;

public class RemoveNumResponse {

    @SerializedName("extract_video_num")
    private int extractVideoNum;

    public int getExtractVideoNum() {
        return extractVideoNum;
    }

    public void setExtractVideoNum(int extractVideoNum) {
        this.extractVideoNum = extractVideoNum;
    }
}
