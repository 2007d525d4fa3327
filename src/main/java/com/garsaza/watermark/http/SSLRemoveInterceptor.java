/*
 * Applies the same request and reply rewriting as SSLListInterceptor, for the client that
 * SSLRemoveHttpManager builds. The request gets app, time, channel, version and bearer-token
 * headers, an AES-encrypted Base64 body and a signature header. The reply's encrypted "data" field
 * is decrypted into a JSON object, and its "code" and "message" replace the HTTP status. For POST
 * requests with a JSON body, a non-empty top-level "Referer" field is also copied into a Referer
 * header before encryption. Codes 502 and 501 lead to an offline event or a logout.
 */
package com.garsaza.watermark.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.event.login.ForcedOffLineEvent;
import com.garsaza.watermark.event.login.OfflineCheckedEvent;
import com.garsaza.watermark.manager.TokenManager;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.tools.extract.LinkExtractActivity;
import com.garsaza.watermark.utils.ToastUtil;

import java.io.IOException;

import kotlin.text.Charsets;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public final class SSLRemoveInterceptor implements Interceptor {


    /**
     * Holds the path of the last request, overwritten on every call and shared across threads; it
     * is only logged.
     */
    private static String url;

    /**
     * Logs out directly on the calling thread, without the toast or main-looper post used for code
     * 501.
     */
    public static void logout4() {
        logoutUser();
    }


    /**
     * 502 posts OfflineCheckedEvent while a LinkExtractActivity is on the stack and
     * ForcedOffLineEvent otherwise; 501 shows a toast and then logs out; other codes are ignored.
     */
    private static void checkOffLine(int errorData) {
        if (502 == errorData) {
            if (BaseApplication.instance.getActivityStackManager().isAddActivity(LinkExtractActivity.class)) {
                EventBus.getDefault().post(new OfflineCheckedEvent());
            } else {
                EventBus.getDefault().post(new ForcedOffLineEvent(true));
            }

        } else if (501 == errorData) {
            ToastUtil.showCustomTextCenter("登录失效，请重新登录", 1000L);
            Handler mHandler = new Handler(Looper.getMainLooper());
            // Posting ensures logout runs on the main thread even though intercept does not run
            // there.
            mHandler.post(() -> {
                logoutUser();
            });
        }
    }

    // Converts backslash-u escape sequences into their characters, for logging
    public static String decode(String dataStr) {
        if (dataStr == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        int len = dataStr.length();
        for (int i = 0; i < len; i++) {
            if (dataStr.charAt(i) == '\\') {
                // Requires a full escape: with len = 8 and a backslash at i = 3, 3 < 3 fails, so
                // only the backslash is appended and the next characters are copied as plain text.
                if (i < len - 5
                        && (dataStr.charAt(i + 1) == 'u' || dataStr.charAt(i + 1) == 'U')) {
                    try {
                        int b = Integer.parseInt(dataStr.substring(i + 2, i + 6), 16);
                        char ch = (char) b;
                        buffer.append(ch);
                        // Together with the loop's increment, this moves i past the backslash, the
                        // 'u' and four hex digits.
                        i += 5;
                        continue;
                    } catch (NumberFormatException e) {
                        // Non-hex digits keep the backslash and let the following characters copy
                        // normally.
                        buffer.append(dataStr.charAt(i));
                        continue;
                    }
                }
            }
            buffer.append(dataStr.charAt(i));
        }
        return buffer.toString();
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // The outgoing request is encrypted and signed, and the reply is decoded before any caller
        // reads it.
        Request originRequest = chain.request();
        Request newRequest = fuckRequest(originRequest);
        Response originResponse = chain.proceed(newRequest);
        return fuckResponse(originResponse);
    }

    private static Request fuckRequest(Request originRequest) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        Request.Builder builder = originRequest.newBuilder();
        // These use addHeader, so a header of the same name already on the request ends up
        // duplicated; Content-Type uses header and is overwritten.
        builder.addHeader("appid", "YOUR_APP_ID");
        builder.addHeader("apptime", timestamp);
        builder.header("Content-Type", "application/json; charset=UTF-8");

        if (UserManager.getInstance().checkLogin()) {
            builder.addHeader("authorization", "Bearer " + TokenManager.getInstance().getToken());
        }

        builder.addHeader("channelCode", BaseApplication.getChannelName(BaseApplication.instance));

        builder.addHeader("versionCode", String.valueOf(1103));

        Buffer requestBuffer = new Buffer();
        RequestBody requestBody = originRequest.body();
        url = originRequest.url().encodedPath();
        String encodedBodyData = null;
        // A null body or a failed write leaves encodedBodyData null, and the untouched original
        // request is sent without the headers added here.
        if (requestBody != null) {
            try {
                requestBody.writeTo(requestBuffer);
                String paramsStr = requestBuffer.readString(Charsets.UTF_8);
                Log.e("SSLInterceptor", url);
                
                // 从请求体中读取 Referer 字段并添加到请求头
                if ("POST".equalsIgnoreCase(originRequest.method()) && paramsStr != null) {
                    try {
                        // A body that is a JSON array, or not JSON at all, throws JSONException,
                        // is caught below, and encryption still goes ahead.
                        JSONObject bodyJson = new JSONObject(paramsStr);
                        if (bodyJson.has("Referer")) {
                            String refererValue = bodyJson.getString("Referer");
                            // An empty value adds no header.
                            if (refererValue != null && !refererValue.isEmpty()) {
                                builder.addHeader("Referer", refererValue);
                                Log.i("SSLInterceptor", "Added Referer header from POST body");
                            }
                        } else {
                            Log.i("SSLInterceptor", "no Referer");
                        }
                    } catch (JSONException e) {
                        // 如果 body 不是 JSON 格式，忽略错误
                        Log.d("SSLInterceptor", "Body is not JSON format, skipping Referer extraction");
                    }
                }
                
                encodedBodyData = ServerInterfaceUtil.encBody(paramsStr);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (encodedBodyData == null) {
            return originRequest;
        }

        // The signature is built from the ciphertext and the same timestamp as the apptime header.
        builder.header("signature", ServerInterfaceUtil.getSignature(encodedBodyData, timestamp));

        // requestBody cannot be null here, because a null body returned above.
        builder.method(originRequest.method(), RequestBody.create(encodedBodyData, requestBody.contentType()));
        return builder.build();
    }

    private static Response fuckResponse(Response response) {
        // Reading the body consumes it, so each return below builds a new body from the string.
        ResponseBody responseBody = response.body();
        String responseBodyStr = null;
        if (responseBody != null) {
            try {
                responseBodyStr = responseBody.string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (responseBodyStr == null) {
            return response;
        }
        JSONObject responseContent = null;
        try {
            responseContent = new JSONObject(responseBodyStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Text that is not a JSON object is handed on unchanged in a fresh body.
        if (responseContent == null) {
            return response.newBuilder()
                    .body(ResponseBody.create(responseBodyStr, responseBody.contentType()))
                    .build();
        }


        // Unlike SSLListInterceptor, the decrypted text must be a JSON object; an array, a failed
        // decrypt or a missing field leaves the encrypted string in "data".
        try {
            String data = responseContent.getString("data");
            String decodeData = ServerInterfaceUtil.decData(data);
            Log.i("SSLInterceptor", "data decrypted");
            responseContent.put("data", new JSONObject(decodeData));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The HTTP status is kept when the body has no integer "code".
        int errorData = response.code();
        try {
            errorData = responseContent.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String message = response.message();
        try {
            message = responseContent.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        checkOffLine(errorData);

        // The body code becomes the response code, so, for example, body code 502 on an HTTP 200
        // reply makes isSuccessful() false for callers.
        return response.newBuilder()
                .code(errorData)
                .message(message)
                .body(ResponseBody.create(responseContent.toString(), responseBody.contentType()))
                .build();

    }

    private static void logoutUser() {
        UserManager.getInstance().logout();
    }
}
