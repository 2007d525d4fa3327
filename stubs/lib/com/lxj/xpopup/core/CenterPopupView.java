/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry serves: a popup whose layout is shown
 * centred in the host activity's content (BasePopupView does the placing).
 */
package com.lxj.xpopup.core;

import android.content.Context;

public class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }
}
