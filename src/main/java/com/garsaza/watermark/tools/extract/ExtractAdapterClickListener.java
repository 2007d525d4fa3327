/*
 * Handles a tab title click for two link extraction screens: action codes 0 and 1 cast the binding
 * to ActivityLinkExtractBinding and switch its download pager to the tapped position, while any
 * other code passes the binding, position and view to ChannelLinkExtractActivity's title handler.
 */
package com.garsaza.watermark.tools.extract;

import android.view.View;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.garsaza.watermark.databinding.ActivityChannelLinkExtractBinding;
import com.garsaza.watermark.databinding.ActivityLinkExtractBinding;

public final class ExtractAdapterClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final ViewBinding binding;
    public final int position;

    public ExtractAdapterClickListener(ViewBinding viewBinding, int position, int action) {
        this.action = action;
        this.binding = viewBinding;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
            case 1: {
                // A neighbouring tab scrolls smoothly; a farther one jumps without animation.
                ViewPager2 pager = ((ActivityLinkExtractBinding) this.binding).downloadVp;
                // From page 2, tapping 3 or 1 animates; tapping 0 or 5 switches at once, since the
                // distance is 2 or 3.
                pager.setCurrentItem(this.position, Math.abs(this.position - pager.getCurrentItem()) == 1);
                return;
            }
            default:
                ChannelLinkExtractActivity.onTitleClick((ActivityChannelLinkExtractBinding) this.binding, this.position, view);
                return;
        }
    }
}
