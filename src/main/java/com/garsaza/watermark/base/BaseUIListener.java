/*
 * Adapts the SDK's IUiListener callbacks to WrapperUIListener and adds the code given at
 * construction, so one wrapper can tell which request each result belongs to. If no wrapper was
 * supplied, the callbacks are dropped.
 */
package com.garsaza.watermark.base;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class BaseUIListener implements IUiListener {
    private WrapperUIListener uiListener;
    /**
     * Passed back unchanged as the first argument of every WrapperUIListener call.
     */
    private int what;

    public BaseUIListener(int what, WrapperUIListener uiListener) {
        this.uiListener = uiListener;
        this.what = what;
    }

    @Override
    public void onComplete(Object response) {
        if (this.uiListener != null) {
            this.uiListener.onComplete(this.what, response);
        }
    }

    @Override
    public void onError(UiError e) {
        if (this.uiListener != null) {
            this.uiListener.onError(this.what, e);
        }
    }

    @Override
    public void onCancel() {
        if (this.uiListener != null) {
            this.uiListener.onCancel(this.what);
        }
    }

    @Override
    public void onWarning(int warnCode) {
        if (this.uiListener != null) {
            this.uiListener.onWarning(this.what, warnCode);
        }
    }

    public interface WrapperUIListener {
        void onCancel(int i);

        void onComplete(int i, Object obj);

        void onError(int i, UiError uiError);

        void onWarning(int i, int i2);
    }
}
