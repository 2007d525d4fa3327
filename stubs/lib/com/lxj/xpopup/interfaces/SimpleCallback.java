/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry serves: the popup life-cycle callback
 * that the app subclasses. BasePopupView calls onShow after each show and onDismiss after each
 * dismiss.
 */
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public class SimpleCallback {

    public void onShow(BasePopupView popupView) {
    }

    public void onDismiss(BasePopupView popupView) {
    }
}
