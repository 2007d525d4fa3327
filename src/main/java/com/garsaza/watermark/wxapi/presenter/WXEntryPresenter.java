/*
 * Combines a user presenter and a WeChat presenter bound to the same activity, exposing the WeChat
 * API and forwarding login. detachView detaches this presenter first, then both helpers.
 */
package com.garsaza.watermark.wxapi.presenter;

import com.garsaza.watermark.base.BaseModel;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.presenter.UserPresenter;
import com.garsaza.watermark.presenter.WechatPresenter;
import com.garsaza.watermark.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WXEntryPresenter extends BasePresenter<WXEntryActivity, BaseModel> {

  private UserPresenter mUserPresenter;
  private WechatPresenter mWechatPresenter;

  public WXEntryPresenter(WXEntryActivity attachedView) {
    super(attachedView);
    mUserPresenter = new UserPresenter(attachedView);
    mWechatPresenter = new WechatPresenter(attachedView);
  }

  @Override
  public final void initModel() {

  }

  @Override
  public void detachView() {
    super.detachView();
    mWechatPresenter.detachView();
    mUserPresenter.detachView();
  }

  public IWXAPI getWxApi() {
    return mWechatPresenter.getWxApi();
  }


  public void login(int what, String code, String url) {
    // The code and url fill the third and fourth arguments, and the second and fifth are empty
    // strings.
    mUserPresenter.registerWechat(what, "", code, url,"");
  }
}
