/*
 * Keeps a MagicIndicator in step with a ViewPager2 by forwarding the pager's scroll-state, scroll
 * and selection events to it with the same arguments. bind returns nothing that could unregister
 * the callback, so each call adds one more callback to the pager.
 */
package com.garsaza.watermark.home.utils;

import androidx.viewpager2.widget.ViewPager2;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Title: ViewPagerHelper2
 * Description: ViewPager2 绑定
 */
public class ViewPagerHelper2 {
    public static void bind(final MagicIndicator indicator, ViewPager2 viewPager) {
        // The indicator is captured by this anonymous callback, so the pager holds a reference to
        // it for as long as the callback stays registered.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                indicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                indicator.onPageSelected(position);
            }
        });
    }
}
