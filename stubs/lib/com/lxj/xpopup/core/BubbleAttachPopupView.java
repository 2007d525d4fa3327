/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry serves: a popup drawn in a bubble next
 * to its atView. The layout is inflated into the BubbleLayout in field l, which the app's
 * subclass styles in its create hook; BasePopupView places the bubble.
 */
package com.lxj.xpopup.core;

import android.content.Context;

import com.lxj.xpopup.widget.BubbleLayout;

public class BubbleAttachPopupView extends BasePopupView {
    protected BubbleLayout l;

    public BubbleAttachPopupView(Context context) {
        super(context);
        l = new BubbleLayout(context);
    }
}
