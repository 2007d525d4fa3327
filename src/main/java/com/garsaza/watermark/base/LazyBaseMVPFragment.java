/*
 * Combines three signals into one visible flag: hide and show, pause and resume, and the
 * user-visible hint that pagers set. lazyLoad is called on each change from hidden to visible.
 * viewCreated keeps the hide path and the hint path from acting before onViewCreated has run.
 */
package com.garsaza.watermark.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

public abstract class LazyBaseMVPFragment<V extends BaseView, T extends BasePresenter> extends BaseMVPFragment<V, T> {
    public boolean firstLoad = true;
    public boolean viewCreated = false;
    public boolean visible = false;

    public abstract void lazyLoad();

    // Tracks visibility changes and calls lazyLoad whenever the fragment becomes visible
    public final void setVisibleState(boolean visible) {
        // Repeated reports of the same state are ignored, so overlapping callbacks such as
        // onResume and setUserVisibleHint trigger one load per change.
        if (visible == this.visible) {
            return;
        }
        this.visible = visible;
        if (visible) {
            // firstLoad only records that a visible change has happened; lazyLoad still runs on
            // every visible change.
            if (this.firstLoad) {
                this.firstLoad = false;
            }
            lazyLoad();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (this.viewCreated) {
            if (hidden) {
                setVisibleState(false);
            } else {
                setVisibleState(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A fragment still flagged visible is switched off when it pauses, so the next onResume
        // counts as a new visible change and loads again.
        if (this.visible && getUserVisibleHint()) {
            setVisibleState(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume restores visibility whenever the fragment is shown, so the first load may come from
        // onResume.
        if (!isHidden() && !this.visible && getUserVisibleHint()) {
            setVisibleState(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.viewCreated) {
            if (this.visible && !isVisibleToUser) {
                setVisibleState(false);
            } else if (!this.visible && isVisibleToUser) {
                setVisibleState(true);
            }
        }
    }
}
