package com.garsaza.watermark.http;

import androidx.annotation.NonNull;

import com.garsaza.watermark.http.httpBody.CommonBody;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

/**
 * Adds the base params of a CommonBody (platform, package, version, time, device, channel and,
 * when logged in, authorization) to a JSON object request body that lacks them, as DeviceBody
 * does. Keys the body already has are kept. Runs before SSLInterceptor, which then encrypts and
 * signs the completed body.
 */
public final class ApiBaseParamsInterceptor implements Interceptor {

    private final boolean isApi;

    public ApiBaseParamsInterceptor(boolean isApi) {
        this.isApi = isApi;
    }

    @NonNull
    @Override
    public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        if (!isApi || body == null) {
            return chain.proceed(request);
        }
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        JsonElement element;
        try {
            element = JsonParser.parseString(buffer.readUtf8());
        } catch (RuntimeException e) {
            // Not JSON: sent as it was.
            return chain.proceed(request);
        }
        if (!element.isJsonObject()) {
            return chain.proceed(request);
        }
        JsonObject params = element.getAsJsonObject();
        JsonObject base = new Gson().toJsonTree(new CommonBody()).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : base.entrySet()) {
            if (!params.has(entry.getKey())) {
                params.add(entry.getKey(), entry.getValue());
            }
        }
        RequestBody newBody = RequestBody.create(params.toString(), body.contentType());
        return chain.proceed(request.newBuilder().method(request.method(), newBody).build());
    }
}
