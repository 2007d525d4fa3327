/*
 * Presenter base: the view is held weakly, and detachView clears that reference and releases the
 * model's subscriptions.
 */
package com.garsaza.watermark.base;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<T extends BaseView, V extends BaseModel> {
    public final WeakReference<T> viewRef;
    public V model;

    public abstract void initModel();

    public BasePresenter(T typeView) {
        this.viewRef = new WeakReference<>(typeView);
        // This runs from the base constructor before subclass field initializers, so initModel
        // must not rely on them.
        initModel();
    }

    public void detachView() {
        if (this.viewRef != null) {
            this.viewRef.clear();
        }
        if (this.model != null) {
            this.model.release();
        }
    }
}
