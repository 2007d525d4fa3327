/*
 * Stand-in for RatioLayout (net.soulwolf.widget.ratiolayout), which no registry serves: the app
 * uses RatioCardView only as a view type in its item layouts, so it is a plain FrameLayout here
 * (androidx CardView is not on the class path).
 */
package net.soulwolf.widget.ratiolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RatioCardView extends FrameLayout {

    public RatioCardView(Context context) {
        super(context);
    }

    public RatioCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
