/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry serves: tells which ROM the device runs,
 * from android.os.Build.
 */
package com.lxj.xpopup.util;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class FuckRomUtils {
    private static RomInfo romInfo;

    private FuckRomUtils() {
    }

    public static RomInfo getRomInfo() {
        if (romInfo == null) {
            String name = Build.MANUFACTURER;
            if (TextUtils.isEmpty(name) || "unknown".equalsIgnoreCase(name)) {
                name = Build.BRAND;
            }
            name = name == null ? "unknown" : name.toLowerCase(Locale.ROOT);
            String version = TextUtils.isEmpty(Build.DISPLAY) ? Build.VERSION.INCREMENTAL : Build.DISPLAY;
            romInfo = new RomInfo(name, version);
        }
        return romInfo;
    }

    public static class RomInfo {
        private final String name;
        private final String version;

        RomInfo(String name, String version) {
            this.name = name;
            this.version = version;
        }

        /** The ROM name, lower case (the manufacturer, e.g. "xiaomi"). */
        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "RomInfo{name=" + name + ", version=" + version + "}";
        }
    }
}
