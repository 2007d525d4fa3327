/*
 * Fetches the app configuration for a view and keeps the last good copy as JSON in shared
 * preferences. getAppConfig first replays any stored copy through getLocalConfig, then asks
 * AppModel for a fresh one. A 200 reply overwrites the stored JSON and is delivered too, so the
 * view can get onSuccess twice for one request code. The static getConfig reads the same key for
 * callers that hold no presenter.
 */
package com.garsaza.watermark.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.base.Bean;
import com.garsaza.watermark.bean.AppConfigBean;
import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.model.AppModel;
import com.garsaza.watermark.utils.GsonUtils;
import com.garsaza.watermark.utils.SharePreUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class AppPresenter extends BasePresenter<BaseView, AppModel> {

    private static final String KEY_APP_CONFIG = "key_app_config";

    public AppPresenter(BaseView view) {
        super(view);
    }

    /**
     * Returns null when nothing is stored under the key; otherwise it returns whatever the JSON
     * parse yields.
     */
    public static AppConfigBean getConfig() {
        String localConfig = SharePreUtils.getString(KEY_APP_CONFIG, "");
        if (!TextUtils.isEmpty(localConfig)) {
            AppConfigBean config = GsonUtils.fromJson(localConfig, AppConfigBean.class);
            return config;
        }
        return null;
    }

    @Override
    public final void initModel() {
        model = new AppModel();
    }

    /**
     * Sends nothing when the stored string is empty or parses to null, so a first launch gets only
     * the network result.
     */
    private void getLocalConfig(int requestCode) {
        String localConfig = SharePreUtils.getString(KEY_APP_CONFIG, "");
        if (!TextUtils.isEmpty(localConfig)) {
            AppConfigBean config = GsonUtils.fromJson(localConfig, AppConfigBean.class);
            if (config != null) {
                if (viewRef.get() != null) {
                    viewRef.get().onSuccess(requestCode, new Bean<>(config));
                }
            }
        }
    }

    /**
     * Any reply other than 200, and any error, leave both the stored copy and the view untouched.
     */
    public void getAppConfig(int requestCode) {
        getLocalConfig(requestCode);

        model.getAppConfig(new Consumer<BaseResponse<AppConfigBean>>() {
            @Override
            public void accept(BaseResponse<AppConfigBean> response) throws Throwable {
                if (response.getCode() == 200) {
                    AppConfigBean config = response.getData();
                    String base64Str = GsonUtils.toJsonString(config);
                    SharePreUtils.saveString(KEY_APP_CONFIG, base64Str);
                    if (viewRef.get() != null) {
                        viewRef.get().onSuccess(requestCode, new Bean<>(config));
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                Log.i("","");
            }
        });
    }
}
