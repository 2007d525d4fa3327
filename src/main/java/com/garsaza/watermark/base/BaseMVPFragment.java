/*
 * Pairs a fragment with a presenter. Each onCreateView builds a new presenter through
 * createPresenter and, when isEventBusEnabled returns true, registers the fragment on the default
 * EventBus. onDestroyView detaches the presenter and unregisters the fragment, so these two calls
 * bracket the view's lifetime. The host activity is cached from whichever onAttach overload the
 * framework calls.
 */
package com.garsaza.watermark.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseMVPFragment<V extends BaseView, T extends BasePresenter> extends BaseFragment implements BaseView {
    public Activity activity;
    public T presenter;
    public abstract BasePresenter createPresenter();

    public abstract boolean isEventBusEnabled();

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void detach() {
        if (this.presenter != null) {
            this.presenter.detachView();
        }
    }

    @Override
    public void initPresent() {
        // This cast is unchecked, so a subclass must return an instance of T; any other presenter
        // type fails later, at the point where it is used as T.
        this.presenter = (T) createPresenter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    @org.jetbrains.annotations.Nullable
    public View onCreateView(@Nullable @org.jetbrains.annotations.Nullable LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        initPresent();
        // The isRegistered check stops a repeated onCreateView from registering twice, which
        // EventBus rejects with an exception.
        if (isEventBusEnabled() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        detach();
        if (isEventBusEnabled() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
}
