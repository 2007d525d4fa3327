/*
 * Reports whether any activity can handle an intent by resolving it with MATCH_DEFAULT_ONLY and
 * checking for a non-null match.
 */
package com.garsaza.watermark.pictureSelect;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class GalleryUtil {

    public static boolean isIntentAvailable (Context context, Intent intent){

        final PackageManager packageManager = context.getPackageManager();

        return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }
}
