/*
 * Presenter for the settings screen, bound to its activity through the base constructor; it
 * creates no model, since initModel does nothing.
 */
package com.garsaza.watermark.setting.presenter;

import com.garsaza.watermark.base.BaseModel;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.setting.view.SettingActivity;

public class SettingPresenter extends BasePresenter<SettingActivity, BaseModel> {

    //构造方法
    public SettingPresenter(SettingActivity v) {
        super(v);
    }

    @Override
    public final void initModel() {

    }
}
