/*
 * Fixes the startup order for activities: the layout is set first, then initView2 runs, then
 * initData. initView2 runs again after instance state is restored, so subclasses must let it run
 * more than once.
 */
package com.garsaza.watermark.base;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    public abstract int getLayoutId();

    public abstract void initData();

    public abstract void initView2();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero or negative id skips setContentView, which lets a subclass build its views itself
        // in initView2.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
        initView2();
        initData();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        initView2();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }
}
