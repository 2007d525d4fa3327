/*
 * Stand-in for Android_CN_OAID (com.github.gzuliyujiang.oaid), which no registry serves. The OAID
 * comes from a vendor's device service (MSA and the like), and there is none here: OAID is
 * unsupported and a request for it fails through IGetter.onOAIDGetError.
 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public final class DeviceID {

    private DeviceID() {
    }

    public static boolean supportedOAID(Context context) {
        return false;
    }

    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetError(new UnsupportedOperationException(
                "OAID is not supported: no device identifier service on this device"));
    }
}
