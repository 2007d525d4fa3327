/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry serves: a popup whose layout is shown
 * at the bottom of the host activity's content, full width (BasePopupView does the placing).
 */
package com.lxj.xpopup.core;

import android.content.Context;

public class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }
}
