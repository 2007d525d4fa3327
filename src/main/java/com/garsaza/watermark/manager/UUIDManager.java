/*
 * Reads the hashed device ID that a successful registration stores under OAID_KEY, and can read
 * the Android ID from secure settings.
 */
package com.garsaza.watermark.manager;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.garsaza.watermark.utils.SharePreUtils;

/**
 * 设备唯一ID管理类
 */
public class UUIDManager {

    /**
     * Preferences key shared with DeviceRegisterConsumer and SDKManager.init.
     */
    public static final String OAID_KEY = "oaid_key";

    private String uuid;

    private UUIDManager() {

    }

    public void init(boolean useOaid) {
    }

    public static final class Holder {
        public static UUIDManager manager = new UUIDManager();

        private Holder() {
        }
    }

    public static UUIDManager getInstance() {
        return UUIDManager.Holder.manager;
    }

    private void buildUUID() {
    }

    public String getUuid() {
        // Returns an empty string until DeviceRegisterConsumer has saved an ID.
        String uuid = SharePreUtils.getString(OAID_KEY, "");
        return uuid;
    }

    /**
     * Returns null when the setting is empty, equals one fixed rejected value, or reading it
     * throws.
     */
    private String getAndroidID(Context context) {
        try {
            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidID) || "9774d56d682e549c".equals(androidID)) {
                return null;
            }
            return androidID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
