/*
 * Keeps a MagicIndicator in step with a ViewPager2 by relaying the pager's scroll-state,
 * scroll-offset and selection callbacks to the indicator. The indicator therefore follows the
 * swipe as well as the settled page.
 */
package com.garsaza.watermark.base.kt.ext

import androidx.viewpager2.widget.ViewPager2
import net.lucode.hackware.magicindicator.MagicIndicator

fun ViewPager2.bindMagicIndicator(indicator: MagicIndicator) {
    // Every call registers a new callback and none is unregistered here, so binding the same pager
    // twice relays each event twice.
    registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            indicator.onPageScrollStateChanged(state)
            super.onPageScrollStateChanged(state)
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            indicator.onPageSelected(position)
            super.onPageSelected(position)
        }
    })
}
