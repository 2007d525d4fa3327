/*
 * Collects a model's subscriptions in a CompositeDisposable so that release can cancel them
 * together, and supplies the shared thread setup for observables.
 */
package com.garsaza.watermark.base;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class BaseModel {
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public static SchedulerTransformer commonSchedulerTransformer() {
        return new SchedulerTransformer(0);
    }

    public static ObservableSource commonObservableScheduler(Observable upstream) {
        // Work is subscribed on the io pool and results are delivered on the Android main thread.
        return upstream.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    public void addDisposable(Disposable disposable) {
        if (this.compositeDisposable == null) {
            this.compositeDisposable = new CompositeDisposable();
        }
        this.compositeDisposable.add(disposable);
    }

    public void release() {
        if (this.compositeDisposable != null) {
            // clear disposes the current entries but leaves the container usable, so addDisposable
            // still works after release.
            this.compositeDisposable.clear();
        }
    }
}
