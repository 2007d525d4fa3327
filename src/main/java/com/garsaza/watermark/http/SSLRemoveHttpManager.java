/*
 * Lazily builds one shared Retrofit instance for UrlConstants.WM_API_BASE_URL. It is backed by an
 * OkHttpClient with a disk cache, 30-second timeouts and SSLRemoveInterceptor, which handles body
 * encryption and reply decoding. The client and Retrofit are created once in the private
 * constructor, and callers obtain service proxies through provideApi.
 */
package com.garsaza.watermark.http;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.constants.UrlConstants;
import com.garsaza.watermark.http.gson.CommonGsonConverterFactory;

import hu.akarnokd.rxjava3.retrofit.RxJava3CallAdapterFactory;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSession;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class SSLRemoveHttpManager {

    private OkHttpClient client;
    private Retrofit apiRetrofit;

    private static SSLRemoveHttpManager instance;

    private SSLRemoveHttpManager() {
        client = providerOkHttpClient(okHttpBuilderProvider(), true);
        apiRetrofit = provideRetrofit(retrofitBuilderProvider(), client, UrlConstants.WM_API_BASE_URL, false);
    }


    /**
     * The synchronized method and the inner block both lock the class, so the first call builds
     * the instance exactly once.
     */
    public static synchronized SSLRemoveHttpManager getInstance() {
        synchronized (SSLRemoveHttpManager.class) {
            if (instance == null) {
                instance = new SSLRemoveHttpManager();
            }
        }
        return instance;
    }


    private OkHttpClient.Builder okHttpBuilderProvider() {
        return new OkHttpClient.Builder();
    }


    /**
     * The cache lives in wmRemoveCache under the app cache directory and is capped at 52428800
     * bytes, which is 50 × 1024 × 1024.
     */
    private OkHttpClient providerOkHttpClient(OkHttpClient.Builder builder, boolean isList) {
        File cacheFile = new File(BaseApplication.instance.getCacheDir(), "wmRemoveCache");
        // 50 MB
        Cache cache = new Cache(cacheFile, 52428800L);
        builder.cache(cache);
        // Because it is added with addInterceptor, it runs once per call, ahead of OkHttp's own
        // retry and cache handling.
        builder.addInterceptor(new SSLRemoveInterceptor());


        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);

        return builder.build();
    }


    private Retrofit.Builder retrofitBuilderProvider() {
        return new Retrofit.Builder();
    }


    /**
     * Each call makes a new proxy over the shared client; service return types must suit
     * CommonGsonConverterFactory and the RxJava 3 adapter.
     */
    public <S> S provideApi(Class<S> serviceClass) {
        return apiRetrofit.create(serviceClass);
    }


    /**
     * Only one converter and one call adapter are registered, so every service created from this
     * Retrofit shares them.
     */
    public Retrofit provideRetrofit(Retrofit.Builder builder, OkHttpClient client, String baseUrl, boolean isAd) {
        return builder
                .baseUrl(baseUrl)
                .addConverterFactory(CommonGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .client(client)
                .build();
    }

    public static boolean acceptAnyHost(String s, SSLSession sslSession) {
        return SSLRemoveHttpManager.alwaysTrueHostname(s, sslSession);
    }


    private static boolean alwaysTrueHostname(String hostname, SSLSession session) {
        return true;
    }
}
