/*
 * Stand-in for Android_CN_OAID (com.github.gzuliyujiang.oaid), which no registry serves. register
 * would bind the vendors' device-ID services; there are none here (see DeviceID), so it has
 * nothing to bind.
 */
package com.github.gzuliyujiang.oaid;

import android.app.Application;

public final class DeviceIdentifier {

    private DeviceIdentifier() {
    }

    public static void register(Application application) {
    }
}
