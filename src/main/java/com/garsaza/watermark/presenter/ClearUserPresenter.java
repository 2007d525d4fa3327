/*
 * Offers a log-off action to a view by delegating to its own UserPresenter, which reports to the
 * same view. detachView releases that inner presenter along with this one.
 */
package com.garsaza.watermark.presenter;

import com.garsaza.watermark.base.BaseModel;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;

public class ClearUserPresenter extends BasePresenter<BaseView, BaseModel> {

    private final UserPresenter mUserPresenter;

    public ClearUserPresenter(BaseView view) {
        super(view);
        mUserPresenter = new UserPresenter(view);
    }

    @Override
    public final void initModel() {
    }

    @Override
    public void detachView() {
        super.detachView();
        mUserPresenter.detachView();
    }

    public void logoff(int requestCode) {
        mUserPresenter.clearUser(requestCode);
    }
}
