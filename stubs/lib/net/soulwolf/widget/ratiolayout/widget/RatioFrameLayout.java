/*
 * Stand-in for RatioLayout (net.soulwolf.widget.ratiolayout), which no registry serves: the app
 * uses RatioFrameLayout only as a view type in its item layouts, so it is a plain FrameLayout here
 * (androidx CardView is not on the class path).
 */
package net.soulwolf.widget.ratiolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RatioFrameLayout extends FrameLayout {

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
