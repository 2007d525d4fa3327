package com.garsaza.watermark.base;

import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

/**
 * Base activity that creates its presenter before the views are set up, and can register on
 * EventBus while it lives. The activity twin of BaseMVPFragment.
 */
public abstract class BaseMVPActivity<V extends BaseView, T extends BasePresenter> extends BaseActivity implements BaseView {
    public T presenter;

    public abstract BasePresenter createPresenter();

    /**
     * Either hook registers the activity on EventBus.
     */
    public boolean isEventBusEnabled() {
        return false;
    }

    public boolean useEventBus() {
        return false;
    }

    /**
     * Dark status bar text for light screens.
     */
    public boolean isStatusBarDark() {
        return false;
    }

    /**
     * With a title bar the content stays below the status bar; without one it is drawn under it.
     */
    public boolean isTitleBarEnabled() {
        return true;
    }

    /**
     * Runs before initView. The bar settings are cleared afterwards, so a screen that sets its own
     * bars in initView starts from the defaults.
     */
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(isStatusBarDark(), 0.7f)
                .navigationBarEnable(false)
                .fitsSystemWindows(isTitleBarEnabled())
                .init();
        ImmersionBar.with(this).reset();
    }

    /**
     * View setup hooks, run in this order once the presenter exists.
     */
    public void initView() {
    }

    public void initViews() {
    }

    public void initListener() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView2() {
        initPresent();
        if ((isEventBusEnabled() || useEventBus()) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initImmersionBar();
        initView();
        initViews();
        initListener();
    }

    @Override
    public void initPresent() {
        this.presenter = (T) createPresenter();
    }

    @Override
    public void detach() {
        if (this.presenter != null) {
            this.presenter.detachView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // detach clears the presenter's view reference and releases the model's subscriptions.
        detach();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
