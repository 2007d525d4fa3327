/*
 * Provides a separate lazily created Retrofit instance for the API base URL, whose OkHttp client
 * runs SSLListInterceptor as its only interceptor. Service proxies come from provideApi; the
 * constructor builds the client before Retrofit, and once made the instance is kept in a static
 * field for the rest of the process.
 */
package com.garsaza.watermark.http;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.constants.UrlConstants;
import com.garsaza.watermark.http.gson.CommonGsonConverterFactory;

import hu.akarnokd.rxjava3.retrofit.RxJava3CallAdapterFactory;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Title: SSLListHttpManager
 */
public class SSLListHttpManager {

    private OkHttpClient client;

    /**
     * Same as SSLHttpManager, but uses SSLListInterceptor; it uses its own "wmListCache" directory.
     */
    private SSLListHttpManager() {
        this.client = this.providerOkHttpClient(this.okHttpBuilderProvider(), true);
        this.apiRetrofit = this.provideRetrofit(this.retrofitBuilderProvider(), this.client, UrlConstants.WM_API_BASE_URL, false);
    }

    private Retrofit apiRetrofit;

    private static SSLListHttpManager instance;

    /**
     * The synchronized method and the inner block both take the class lock, so only the first call
     * builds the instance.
     */
    public static synchronized SSLListHttpManager getInstance() {
        synchronized (SSLListHttpManager.class) {
            if (instance == null) {
                instance = new SSLListHttpManager();
            }
        }

        return instance;
    }

    private OkHttpClient.Builder okHttpBuilderProvider() {
        return new OkHttpClient.Builder();
    }

    private OkHttpClient providerOkHttpClient(OkHttpClient.Builder builder, boolean isApi) {

        // The cache gets 52,428,800 bytes (50 * 1024 * 1024); it needs a directory of its own
        // because OkHttp caches must not share one.
        File sdcard = new File(BaseApplication.instance.getCacheDir(), "wmListCache");
        builder.cache(new Cache(sdcard, Long.valueOf(50 * 1024 * 1024).longValue()));

        builder.addInterceptor(new SSLListInterceptor());

        // Each timeout is 30 seconds, and the retry flag below lets OkHttp try again after a
        // connection failure.
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);

        builder.retryOnConnectionFailure(true);

        return builder.build();
    }

    private Retrofit.Builder retrofitBuilderProvider() {
        return new Retrofit.Builder();
    }

    /**
     * Each call makes a new proxy from the same Retrofit, so all services share one client, cache
     * and interceptor.
     */
    public <S> S provideApi(Class<S> serviceClass) {
        return this.apiRetrofit.create(serviceClass);
    }

    /**
     * isApi is never read; only the base URL and the client change what gets built.
     */
    public Retrofit provideRetrofit(Retrofit.Builder builder, OkHttpClient client, String url, boolean isApi) {

        return builder.baseUrl(url)
                .addConverterFactory(CommonGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .client(client)
                .build();
    }
}
