/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry serves: the dp to pixel helper that the
 * app calls.
 */
package com.lxj.xpopup.util;

import android.content.Context;

public class XPopupUtils {

    private XPopupUtils() {
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
