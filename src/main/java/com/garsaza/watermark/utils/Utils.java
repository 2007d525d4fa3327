/*
 * Reports whether the package manager knows an app with the given package name, returning false
 * for a null or empty name without querying.
 */
package com.garsaza.watermark.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    public static boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // With GET_UNINSTALLED_PACKAGES the lookup also matches apps uninstalled with their
            // data kept. NameNotFoundException is taken as "not present".
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
