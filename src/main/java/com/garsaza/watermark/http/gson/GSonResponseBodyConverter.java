/*
 * Parses a response body with a Gson TypeAdapter, then checks BaseResponse results for two session
 * codes before handing them on. Code 502 posts an offline event on EventBus, choosing which event
 * by whether LinkExtractActivity is in the activity stack. Code 501 shows a toast and logs the
 * user out through UserManager. Both codes end by throwing an IOException, so the request takes
 * its failure path instead of delivering data. The body is closed whether parsing succeeds or
 * fails.
 */
package com.garsaza.watermark.http.gson;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.event.login.ForcedOffLineEvent;
import com.garsaza.watermark.event.login.OfflineCheckedEvent;
import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.tools.extract.LinkExtractActivity;
import com.garsaza.watermark.utils.ToastUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Converter;

public class GSonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    /**
     * Typed for the exact target type that Retrofit asked CommonGsonConverterFactory for.
     */
    private final TypeAdapter<T> adapter;

    public GSonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // Reads from the character stream, so the body is parsed as it streams in, without loading
        // it as a whole string first.
        JsonReader jsonReader = gson.newJsonReader(value.charStream());

        try {
            T result = adapter.read(jsonReader);

            // Trailing content after the first JSON value, such as a second object, makes the
            // conversion fail, even when the first value parsed correctly.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            } else {

                // Only envelope types are checked; plain beans such as WechatApi results pass
                // straight through.
                if (result instanceof BaseResponse) {
                    if (502 == ((BaseResponse<?>) result).getCode()) {
                        // Example: a 502 while LinkExtractActivity is in the stack posts
                        // OfflineCheckedEvent; otherwise ForcedOffLineEvent(true) is posted.
                        if (BaseApplication.instance.getActivityStackManager().isAddActivity(LinkExtractActivity.class)) {
                            EventBus.getDefault().post(new OfflineCheckedEvent());
                        } else {
                            EventBus.getDefault().post(new ForcedOffLineEvent(true));
                        }
                        // Throwing instead of returning makes Retrofit and RxJava deliver an
                        // error, so success handlers never see a 502 result.
                        throw new IOException("重新登录");
                    }

                    if (501 == ((BaseResponse<?>) result).getCode()) {
                        ToastUtil.showCustomTextCenter("登录失效，请重新登录", 1000L);

                        // Clears the login state before the exception is thrown, so the failed
                        // request already sees the user as logged out.
                        UserManager.getInstance().logout();

                        throw new IOException("重新登录");
                    }

                }
                // Any other code, including other error codes, reaches the caller unchanged for it
                // to handle.
                return result;
            }
        } finally {
            // Runs on success, on a parse error and on the 501 and 502 exceptions alike, so the
            // connection is always released.
            value.close();
        }
    }
}
