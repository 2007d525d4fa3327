/*
 * Logs the message of a failed device registration; it stores nothing, so the ID stays unsaved and
 * a later init tries again.
 */
package com.garsaza.watermark.manager;

import android.util.Log;

import io.reactivex.rxjava3.functions.Consumer;

class RegisterErrorConsumer implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) throws Throwable {
        Log.i("SDKManager", "error:" + throwable.getMessage());
    }
}
