/*
 * ObservableTransformer that chooses the thread setup by type: 0 uses BaseModel's scheduling
 * (subscribe on io, observe on the main thread), and any other value is passed to
 * SDKManager.applyScheduler.
 */
package com.garsaza.watermark.base;

import com.garsaza.watermark.manager.SDKManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;

public final class SchedulerTransformer implements ObservableTransformer {
    public final int type;
    public SchedulerTransformer(int i) {
        this.type = i;
    }

    @Override
    public final ObservableSource apply(Observable observable) {
        switch (this.type) {
            // BaseModel.commonSchedulerTransformer always builds this type.
            case 0:
                return BaseModel.commonObservableScheduler(observable);
            default:
                return SDKManager.applyScheduler(observable);
        }
    }
}
