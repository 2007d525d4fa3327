/*
 * Binds to a view but creates no model and adds no requests; detachView only defers to the base
 * class.
 */
package com.garsaza.watermark.presenter;

import com.garsaza.watermark.base.BaseModel;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;

public class LoginPresenter extends BasePresenter<BaseView, BaseModel> {

    public LoginPresenter(BaseView view) {
        super(view);
    }

    @Override
    public final void initModel() {
    }

    @Override
    public void detachView() {
        super.detachView();
    }

}
