/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry serves: a popup shown under its atView
 * (at the top of the content when there is none), full width, with the shadow only below the
 * anchor (BasePopupView does the placing).
 */
package com.lxj.xpopup.impl;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class PartShadowPopupView extends BasePopupView {

    public PartShadowPopupView(Context context) {
        super(context);
    }
}
