/*
 * Settings screen with two switches and a close button. Each switch takes its starting state from
 * shared preferences and writes it back on every toggle. Views are bound once in initView, which
 * also sets up a transparent status bar. Closing goes through finish, which adds a close
 * animation. The two key constants are public, so other code can read the same preferences.
 */
package com.garsaza.watermark.setting.view;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseMVPActivity;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.base.Bean;
import com.garsaza.watermark.setting.presenter.SettingPresenter;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.SharePreUtils;

public class SettingActivity extends BaseMVPActivity<BaseView, SettingPresenter> {

    public static final String KEY_AUTO_CGEO = "key_auto_cgeo";
    public static final String KEY_HD_QUALITY = "key_hd_quality";

    //cgeo switch
    private Switch cgeoSwitch;
    private View backCloseIV;
    //hd switch
    private Switch HDSwitch;


    @Override
    public final void initData() {
    }

    @Override
    public final void initView() {
        bindView(this);
        ImmersionBar.with(this)
                .transparentBar()
                .statusBarDarkFont(false, 0.7f)
                .navigationBarEnable(false)
                .init();
    }

    private void bindView(SettingActivity t) {

        cgeoSwitch = t.findViewById(R.id.cgeo_switch);

        // Defaults to on when this key has never been saved.
        cgeoSwitch.setChecked(SharePreUtils.getBoolean(KEY_AUTO_CGEO, true));

        cgeoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Saved on every change, so the stored value follows the switch with no separate
                // save step.
                SharePreUtils.saveBoolean(KEY_AUTO_CGEO, b);
            }
        });

        backCloseIV = t.findViewById(R.id.backCloseIV);

        // Routes through onClick, whose switch only handles the close button id.
        backCloseIV.setOnClickListener(v -> onClick(v));


        HDSwitch = t.findViewById(R.id.hd_switch);

        // Defaults to off when this key has never been saved, so HD quality starts disabled.
        HDSwitch.setChecked(SharePreUtils.getBoolean(KEY_HD_QUALITY, false));

        HDSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharePreUtils.saveBoolean(KEY_HD_QUALITY, b);
            }
        });
    }

    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.backCloseIV:
                finish();
                break;
        }
    }

    @Override
    public final boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so every exit path, including the close button, gets the same
        // closing animation.
        AnimUtil.closeActivity(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public final BasePresenter createPresenter() {
        // The presenter receives this activity as its view.
        return new SettingPresenter(this);
    }

    @Override
    public void onSuccess(int id, Bean res) {

    }

    @Override
    public void onFail(int id, String msg) {

    }
}
