/*
 * Fetches user details for a view by passing the request code and user key straight to an inner
 * UserPresenter bound to the same view. detachView releases both presenters.
 */
package com.garsaza.watermark.presenter;

import com.garsaza.watermark.base.BaseModel;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;

public class UserMessagePresenter extends BasePresenter<BaseView, BaseModel> {
    private UserPresenter mUserPresenter;

    public UserMessagePresenter(BaseView view) {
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

    /**
     * The userKey fills the same parameter that MainPresenter passes an access token into.
     */
    public void getUserInfo(int requestCode, String userKey) {
        mUserPresenter.getUserInfo(requestCode, userKey);
    }

    public void uploadHead(int requestCode, String path, String avatarKey) {

    }
}
