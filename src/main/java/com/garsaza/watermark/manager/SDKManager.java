/*
 * Sets up the Umeng analytics SDK and, while no device ID is stored, registers a hashed device ID
 * with the server. preInit only enables logging and pre-initialises Umeng; init completes Umeng
 * setup and then checks preferences for a stored ID. If none is found, it asks the OAID library
 * for an ID and falls back to a random UUID when OAID is unsupported or fails. Either value is
 * MD5-hashed and sent by reportOAID, whose success handler stores it, so registration repeats on
 * each init until the server answers 200.
 */
package com.garsaza.watermark.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.base.SchedulerTransformer;
import com.garsaza.watermark.http.CommonThrowable;
import com.garsaza.watermark.http.HttpManager;
import com.garsaza.watermark.http.api.UserApi;
import com.garsaza.watermark.http.httpBody.DeviceBody;
import com.garsaza.watermark.utils.MD5Utils;
import com.garsaza.watermark.utils.SharePreUtils;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.UUID;

/**
 * 设备唯一ID管理类
 */
public class SDKManager {

    private SDKManager() {
    }

    public static SDKManager getInstance() {
        return SDKManager.Holder.manager;
    }

    public static final class Holder {
        public static SDKManager manager = new SDKManager();

        private Holder() {
        }
    }

    public void init(Context context) {
        UMConfigure.init(context, "YOUR_UMENG_APPKEY", BaseApplication.getChannelName(BaseApplication.instance), UMConfigure.DEVICE_TYPE_PHONE, "");
        // A stored ID means an earlier registration succeeded, so nothing more is done.
        if (TextUtils.isEmpty(SharePreUtils.getString(UUIDManager.OAID_KEY, ""))) {
            // The library is registered before the OAID support check and the request.
            DeviceIdentifier.register(BaseApplication.instance);
            if (DeviceID.supportedOAID(BaseApplication.instance)) {
                // Both callbacks end in a report: an error falls back to a random ID, and success
                // hashes the OAID.
                DeviceID.getOAID(BaseApplication.instance, new IGetter() {
                    @Override
                    public void onOAIDGetError(Exception error) {
                        Log.i("SDKManager", "onOAIDGetError error = " + error.getMessage());
                        randomUUID();
                    }

                    @Override
                    public void onOAIDGetComplete(String result) {
                        String md5Oaid = MD5Utils.stringToMD5(result);
                        reportOAID(md5Oaid);
                    }
                });
            } else {
                randomUUID();
            }
        } else {
            Log.i("SDKManager", "nothing todo");
        }
    }

    public void preInit(Context context) {
        UMConfigure.setLogEnabled(true);
        UMConfigure.preInit(context, "YOUR_UMENG_APPKEY", BaseApplication.getChannelName(BaseApplication.instance));
    }

    /**
     * 生成随机ID并上报
     */
    private void randomUUID() {
        // A fresh random value each time, so a device whose registration keeps failing sends a
        // different ID on each attempt.
        String randomOaid = UUID.randomUUID().toString();
        randomOaid = MD5Utils.stringToMD5(randomOaid);
        reportOAID(randomOaid);
    }

    /**
     * 向服务器上报设备唯一ID
     */
    @SuppressLint("CheckResult")
    private void reportOAID(String md5Oaid) {
        Log.i("SDKManager", "reportOAID md5Oaid = " + md5Oaid);
        // A reply is handled by DeviceRegisterConsumer, which stores the ID only on code 200;
        // errors pass through CommonThrowable to RegisterErrorConsumer, which only logs.
        HttpManager.getInstance().provideApi(UserApi.class)
                .deviceRegister(new DeviceBody(md5Oaid)).compose(new SchedulerTransformer(1))
                .subscribe(new DeviceRegisterConsumer(md5Oaid), new CommonThrowable(new RegisterErrorConsumer()));
    }

    /**
     * 默认线程调度器
     *
     * @return ObservableSource
     */
    public static ObservableSource applyScheduler(Observable upstream) {
        // Upstream work runs on the IO scheduler, and results are delivered on the Android main
        // thread.
        return upstream.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }
}
