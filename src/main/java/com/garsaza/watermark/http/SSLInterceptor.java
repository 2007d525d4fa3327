/*
 * Runs on every call of the clients that install it: it signs and encrypts the outgoing JSON body,
 * then rewrites the response by decrypting its data field and moving the body's code and message
 * into the HTTP status. After the rewrite it checks that code for 502 and 501, and either posts an
 * EventBus event or logs the user out. ServerInterfaceUtil does the cipher and signature work, and
 * decode is a separate helper for unicode escapes.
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
import okhttp3.ResponseBody;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求体加密签名，响应中的 data 解密，并按返回码处理登录状态
 */


public final class SSLInterceptor implements Interceptor {

    /**
     * Set from each request's encoded path just before encryption, and used only for the log line.
     */
    private static String url;

    @NonNull
    @Override
    public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {

        Request request = chain.request();
        // The request is rewritten before proceed and the response after it, so everything further
        // down the chain sees only the encrypted body.
        Request originRequest = fuckRequest(request);
        okhttp3.Response originResponse = chain.proceed(originRequest);
        return fuckResponse(originResponse);
    }

    /**
     * 在请求之前，做数据加密处理
     *
     * @param request 原始的数据
     * @return 通过处理后的数据
     */
    private static Request fuckRequest(Request request) {

        // The time is read once, so the apptime header and the signature carry the same value.
        String timeStamp = String.valueOf(System.currentTimeMillis());

        Request.Builder originNewBuilder = request.newBuilder();
        originNewBuilder.addHeader("appid", "YOUR_APP_ID");
        originNewBuilder.addHeader("apptime", timeStamp);
        // header replaces any Content-Type the caller set, while the addHeader calls append.
        originNewBuilder.header("Content-Type", "application/json; charset=UTF-8");
        if(UserManager.getInstance().checkLogin()){
            originNewBuilder.addHeader("authorization", "Bearer " + TokenManager.getInstance().getToken());
        }
        originNewBuilder.addHeader("channelCode", BaseApplication.getChannelName(BaseApplication.instance));
        originNewBuilder.addHeader("versionCode", String.valueOf(1103));

        Buffer requestBuffer = new Buffer();

        // This stays null when there is no body or reading the body throws, and then the request
        // is sent on unchanged.
        String ldsEncryptBody = null;
        String originBody;
        RequestBody originRequestBody = request.body();
        url = request.url().encodedPath();
        if (originRequestBody != null) {
            try {
                originRequestBody.writeTo(requestBuffer);
                originBody = requestBuffer.readString(Charsets.UTF_8);
                Log.e("SSLInterceptor", url);
                ldsEncryptBody = ServerInterfaceUtil.encBody(originBody);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The original request is returned, not the builder, so requests without a body go out
        // without the appid, time, auth, channel and version headers.
        if (ldsEncryptBody == null) {
            return request;
        }

        // The signature covers the encrypted body, not the plain text, and the new body keeps the
        // original content type; originRequestBody is non-null here because the encrypted body was
        // made from it.
        originNewBuilder.header("signature", ServerInterfaceUtil.getSignature(ldsEncryptBody, timeStamp));
        originNewBuilder.method(request.method(), RequestBody.create(ldsEncryptBody, originRequestBody.contentType()));

        return originNewBuilder.build();
    }

    /**
     * Called after every rewritten response with the code from the body, or with the HTTP status
     * when the body has no code.
     */
    private static void checkOffLine(int code) {
        //返回502时，别处登录被迫下线
        if (502 == code) {
            // While isAddActivity reports LinkExtractActivity, a 502 is posted as
            // OfflineCheckedEvent instead of ForcedOffLineEvent.
            if (BaseApplication.instance.getActivityStackManager().isAddActivity(LinkExtractActivity.class)) {
                EventBus.getDefault().post(new OfflineCheckedEvent());
            } else {
                EventBus.getDefault().post(new ForcedOffLineEvent(true));
            }
        } else
        //返回501时，退出登录
        if (501 == code) {

            ToastUtil.showCustomTextCenter("登录失效，请重新登录",1000L);
            //退出登录的时候要切回主线程
            new Handler(Looper.getMainLooper()).post(() -> {

                logoutUser();

            });

        }
    }

    /**
     * 反转义unicode编码
     */
    public static String decode(String theString) {
        // Replaces each backslash followed by u or U and four hex digits with that char and copies
        // all other text as is; for example, a, then backslash u0041, then b gives aAb.
        if (theString == null) {
            return null;
        }
        StringBuffer outBuffer = new StringBuffer();
        int len = theString.length();
        for (int x = 0; x < len; x++) {
            if (theString.charAt(x) == '\\') {
                // x < len - 5 makes sure five chars follow the backslash; a shorter tail is copied
                // char by char.
                if (x < len - 5) {
                    char aChar = theString.charAt(x + 1);
                    if (aChar == 'u' || aChar == 'U') {
                        // Read the xxxx
                        try {
                            outBuffer.append((char) Integer.parseInt(theString
                                    .substring(x + 2, x + 6), 16));
                            x += 5;
                            continue;
                        } catch (NumberFormatException e) {
                            // Bad hex keeps only the backslash here; the u and the chars after it
                            // are copied on later passes.
                            outBuffer.append(theString.charAt(x));
                            continue;
                        }
                    }
                }
                outBuffer.append(theString.charAt(x));

            } else {
                outBuffer.append(theString.charAt(x));
            }

        }
        return outBuffer.toString();
    }

    /**
     * 拦截到服务器来的数据，返回数据做处理
     * 1.服务器根据协议返的 501 ：表示登录失效，退出登录
     * 2.服务器根据协议返的 502 ：表示别处登陆被迫退出
     *
     * @param response 响应返回的数据
     * @return 经过处理的数据
     */
    private static okhttp3.Response fuckResponse(okhttp3.Response response) {
        ResponseBody body = response.body();
        String responseBody = null;
        if (body != null) {
            try {
                // string() reads and closes the body, so every later path must build a new body
                // from responseBody.
                responseBody = body.string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (responseBody == null) {
            return response;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responseBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Text that is not JSON is passed on in a fresh body with the original content type.
        if (jsonObject == null) {
            return response.newBuilder()
                    .body(ResponseBody.create(responseBody, body.contentType()))
                    .build();
        }

        // If data is missing, fails to decrypt or is not a JSON object, the exception is logged
        // and data is left as it was.
        try {
            String encData = jsonObject.getString("data");
            String plaintTextData = ServerInterfaceUtil.decData(encData);
            Log.i("SSLInterceptor", "data decrypted");
            jsonObject.put("data", new JSONObject(plaintTextData));
        }catch (Exception e){
            e.printStackTrace();
        }

        // The defaults are the HTTP status and reason, and the body's code and message replace
        // them when present; for example, an HTTP 200 whose body has code 501 leaves as a 501
        // response.
        int respCode = response.code();
        try {
            respCode = jsonObject.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String message = response.message();
        try {
            message = jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        checkOffLine(respCode);
        return response.newBuilder()
                .code(respCode)
                .message(message)
                .body(ResponseBody.create(jsonObject.toString(), body.contentType()))
                .build();
    }

    private static void logoutUser() {
        UserManager.getInstance().logout();
    }
}
