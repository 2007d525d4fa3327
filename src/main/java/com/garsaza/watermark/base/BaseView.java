/*
 * View contract: lifecycle hooks used by presenters, plus result callbacks keyed by an int type
 * code.
 */
package com.garsaza.watermark.base;

public interface BaseView {
    void detach();

    void initPresent();

    void onFail(int type, String msg);

    void onSuccess(int type, Bean data);
}
