/*
 * Retrofit converter that reads a whole response body as text and returns it either unchanged or
 * passed through a CommonResponseConvert hook.
 */
package com.garsaza.watermark.http.gson;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class CommonConvert implements Converter<ResponseBody, String> {

    /**
     * Null when the no-argument constructor is used, and in that case the body text comes back
     * unchanged.
     */
    private CommonResponseConvert<String> commonResponseConvert;


    public CommonConvert(CommonResponseConvert<String> commonResponseConvert) {
        this.commonResponseConvert = commonResponseConvert;
    }

    public CommonConvert() {
    }

    @Override
    public String convert(ResponseBody value) throws IOException {
        if (commonResponseConvert != null) {
            // value.string() reads the entire body into memory and closes it, so the body can only
            // be read once here.
            return commonResponseConvert.commonConvert(value.string());
        }
        return value.string();
    }
}
