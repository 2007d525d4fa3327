package com.garsaza.watermark;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.garsaza.watermark.manager.ActivityStackManager;
import com.garsaza.watermark.manager.SDKManager;
import com.garsaza.watermark.utils.SharePreUtils;
import com.tencent.mmkv.MMKV;

/**
 * The application object. It opens the MMKV store behind SharePreUtils, starts tracking the
 * activity stack, and initialises the SDKs only once the user has accepted the agreement
 * (LaunchActivity does that on the first run, right after the agreement is accepted).
 */
public class BaseApplication extends Application {

    /**
     * Meta-data key in the manifest that carries the distribution channel.
     */
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    public static BaseApplication instance;

    private static String channelName;

    private ActivityStackManager activityStackManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MMKV.initialize(this);
        // Registers itself for activity lifecycle callbacks.
        activityStackManager = ActivityStackManager.getInstance(this);
        SDKManager.getInstance().preInit(this);
        // On a first run the agreement is still pending; LaunchActivity runs init after it.
        if (SharePreUtils.getBoolean("check_agreement", false)) {
            SDKManager.getInstance().init(this);
        }
    }

    public ActivityStackManager getActivityStackManager() {
        return activityStackManager;
    }

    /**
     * The channel named by the manifest meta-data; without one, the build flavor less its "app_"
     * prefix ("app_qq" gives "qq").
     */
    public static String getChannelName(Context context) {
        if (channelName != null) {
            return channelName;
        }
        String name = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(CHANNEL_KEY);
                if (value != null) {
                    name = String.valueOf(value);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(name)) {
            name = BuildConfig.FLAVOR.startsWith("app_") ? BuildConfig.FLAVOR.substring(4) : BuildConfig.FLAVOR;
        }
        channelName = name;
        return channelName;
    }
}
