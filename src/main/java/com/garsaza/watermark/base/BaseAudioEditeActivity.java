package com.garsaza.watermark.base;

import com.garsaza.watermark.tools.event.CloseFunctionEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the audio tools, the audio twin of BaseVideoEditeActivity: the screen closes when the
 * result screen posts CloseFunctionEvent. getEditLayoutId() gives the layout, initEditView() sets
 * up the views and initEditData() the data.
 */
public abstract class BaseAudioEditeActivity extends BaseActivity {

    public abstract int getEditLayoutId();

    public abstract void initEditView();

    /**
     * Registers for close events, so a subclass that overrides it must call super.
     */
    public void initEditData() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final int getLayoutId() {
        return getEditLayoutId();
    }

    @Override
    public final void initView2() {
        initEditView();
    }

    @Override
    public final void initData() {
        initEditData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeFunctionEvent(CloseFunctionEvent event) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
