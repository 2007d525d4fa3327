package com.garsaza.watermark.http.httpBody;

import android.os.Build;

/**
 * Stand-alone body that does not extend CommonBody, holding a device code and the device model.
 */
public class DeviceBody {
    protected String device_code;
    protected String device_model;// Build.MODEL 不能为空

    public DeviceBody(String device_code) {
        device_model = Build.MODEL;
        // Falls back to "Unknown", so device_model is never null.
        if (device_model ==null){
            device_model = "Unknown";
        }
        this.device_code = device_code;
    }
}
