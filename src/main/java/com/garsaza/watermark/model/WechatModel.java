package com.garsaza.watermark.model;

import com.garsaza.watermark.base.BaseModel;

/**
 * Model of WechatPresenter. Logging in with WeChat needs no request of its own here: the auth
 * code goes to the server through UserModel.wechatRegister.
 */
public class WechatModel extends BaseModel {
}
