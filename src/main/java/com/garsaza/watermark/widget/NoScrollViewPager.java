/*
 * A ViewPager whose swipe paging stays off until setEnableScroll(true) is called. While it is off,
 * onInterceptTouchEvent and onTouchEvent both return false without running the ViewPager logic, so
 * touches reach the pages' children and never start a drag. The flag is read on every event, so it
 * can be toggled at any time.
 */
package com.garsaza.watermark.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {

    private boolean enableScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }
    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return enableScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return enableScroll&&super.onTouchEvent(event);
    }

    public boolean isEnableScroll() {
        return enableScroll;
    }

    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }
}
