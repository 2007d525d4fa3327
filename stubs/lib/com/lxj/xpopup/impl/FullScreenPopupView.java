/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry serves: a popup whose layout is shown
 * filling the host activity's content (BasePopupView does the placing).
 */
package com.lxj.xpopup.impl;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class FullScreenPopupView extends BasePopupView {

    public FullScreenPopupView(Context context) {
        super(context);
    }
}
