/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry serves: the options that
 * XPopup.Builder hands to a popup. BasePopupView acts on the touch, back-key, shadow, focus,
 * destroy, anchor and callback options; the animation, drag, keyboard-offset, system-bar,
 * autoDismiss and view-mode ones are kept but have nothing to act on here (no animations, no
 * dragging, the popup is always a view over the activity's content).
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.interfaces.SimpleCallback;

public class PopupInfo {
    /** The context given to XPopup.Builder; the host activity is looked up from it. */
    public Context context;
    public boolean dismissOnTouchOutside = true;
    public boolean dismissOnBackPressed = true;
    public boolean enableDrag = true;
    public boolean moveUpToKeyboard = true;
    public boolean isDestroyOnDismiss = false;
    public boolean hasShadowBg = true;
    public boolean hasStatusBarShadow = false;
    public boolean hasNavigationBar = true;
    public boolean autoOpenSoftInput = false;
    public boolean autoFocusEditText = true;
    public boolean autoDismiss = true;
    public int animationDuration = -1;
    public View atView;
    public boolean isCenterHorizontal = false;
    public boolean isClickThrough = false;
    public boolean isTouchThrough = false;
    public boolean isThreeDrag = false;
    public boolean isViewMode = false;
    public boolean isRequestFocus = true;
    public SimpleCallback callback;
}
