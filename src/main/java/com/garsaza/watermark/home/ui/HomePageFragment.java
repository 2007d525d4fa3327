/*
 * Home screen where the user pastes a share link and starts extraction, with a tutorial banner, a
 * tips icon, a membership label and a service button. Every click listener funnels into
 * onViewClicked, which switches on the view id. Actions that need login call checkLogin(activity,
 * true); if it fails they set a pending flag, and onResume consumes that flag on the next resume
 * after a silent recheck. Main-thread EventBus subscribers fill the input, launch extraction, or
 * refresh the membership label. The service button asks the CouponPresenter for a link as request
 * type 100, which onSuccess opens through WXService.
 */
package com.garsaza.watermark.home.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseMVPFragment;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.base.Bean;
import com.garsaza.watermark.base.WebActivity;
import com.garsaza.watermark.bean.vip.VipRefreshEvent;
import com.garsaza.watermark.constants.UrlConstants;
import com.garsaza.watermark.event.FillLinkTextEvent;
import com.garsaza.watermark.event.StartLinkExtractActivityEvent;
import com.garsaza.watermark.event.login.LoginEvent;
import com.garsaza.watermark.event.login.LogoutEvent;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.presenter.CouponPresenter;
import com.garsaza.watermark.tools.extract.ChannelLinkExtractActivity;
import com.garsaza.watermark.tools.extract.LinkExtractActivity;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.utils.UIUtil;
import com.garsaza.watermark.utils.WXService;
import com.garsaza.watermark.vip.VIPUtil;
import com.garsaza.watermark.vip.VipActivity;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends BaseMVPFragment<BaseView, CouponPresenter> {
    private static final String TAG = "HomePageFragment";

    private Banner adBanner;
    private EditText inputET;
    private View extractTV;
    private ConstraintLayout editLayout;
    private TextView vipTV;
    private ImageView tipsIV;

    /**
     * Pending-jump flags, set only when a login check fails; onResume acts on at most one of them
     * and then clears both.
     */
    private boolean needJumpToVipActivity;
    private boolean needJumpToLinkView;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_home_page;
    }

    @Override
    public final void initView() {
        bindView(rootView);
        // Top margin scales with the screen width (208 out of 375)
        int screenWidth = UIUtil.getScreenWidth(getContext());
        // Multiplying before dividing keeps integer precision: a 1080-pixel-wide screen gives 208
        // * 1080 / 375 = 599 pixels of top margin.
        int height = 208 * screenWidth / 375;
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) editLayout.getLayoutParams();
        lp.topMargin = height;

        List<BannerData> datas = new ArrayList<>();
        datas.add(new BannerData(R.mipmap.bg_tutorial2, getString(R.string.title_tutorial), UrlConstants.BANNER_URL));
        // The banner holds one item; Glide loads its resource id and also uses that id as the
        // placeholder, so nothing blank shows while loading.
        adBanner.setAdapter(new BannerImageAdapter<BannerData>(datas) {
            @Override
            public void onBindView(BannerImageHolder holder, BannerData data, int position, int size) {
                Glide.with(getActivity())
                        .load(data.resID)
                        .placeholder(data.resID)
                        .fitCenter()
                        .into(holder.imageView);
            }
        }).addBannerLifecycleObserver(this);

        // Any banner click opens the channel extractor, whatever the item's jumpUrl is.
        adBanner.setOnBannerListener(new OnBannerListener<BannerData>() {
            @Override
            public void OnBannerClick(BannerData data, int position) {
                startChannelActivity();
            }
        });
    }

    /**
     * Must run before anything else touches the view fields, since they are all assigned here.
     */
    private void bindView(View view) {
        editLayout = view.findViewById(R.id.edit_layout);
        extractTV = view.findViewById(R.id.extract_tv);
        adBanner = view.findViewById(R.id.ad_banner);
        inputET = view.findViewById(R.id.input_et);
        tipsIV = view.findViewById(R.id.home_tips);
        vipTV = view.findViewById(R.id.vip_tv);
        extractTV.setOnClickListener(this::onExtractClick);
        tipsIV.setOnClickListener(this::onTipsClick);
        vipTV.setOnClickListener(this::onVipClick);
        view.findViewById(R.id.video_link).setOnClickListener(this::onVideoLinkClick);
    }

    /**
     * The presenter is assigned in initPresent instead, and the service-button click relies on
     * that assignment.
     */
    @Override
    public final BasePresenter createPresenter() {
        return null;
    }

    @Override
    public final boolean isEventBusEnabled() {
        return true;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void fillLinkTextEvent(FillLinkTextEvent event) {
        if (!TextUtils.isEmpty(event.link)) {
            inputET.setText(event.link);
        }
    }

    @Override
    public void initPresent() {
        presenter = new CouponPresenter(this);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void login(LoginEvent event) {
        initVipView();
        Log.i(TAG, "LoginEvent event");
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void logout(LogoutEvent event) {
        initVipView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The link jump takes precedence, so if both flags are set only the extractor opens. It
        // uses the raw input text, without the filterUrl check that the extract button applies.
        if (needJumpToLinkView) {
            if (UserManager.getInstance().checkLogin(getActivity(), false)) {
                if (inputET != null) {
                    LinkExtractActivity.startActivity(getActivity(), inputET.getText().toString());
                }
            }
        } else if (needJumpToVipActivity) {
            if (UserManager.getInstance().checkLogin(getActivity(), false)) {
                VipActivity.start(getActivity(), "首页-开通会员-会员页"
                );
            }
        }
        // Both flags are cleared whether or not the recheck passed, so a user who is still logged
        // out must tap again.
        needJumpToLinkView = false;
        needJumpToVipActivity = false;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void refreshVip(VipRefreshEvent event) {
        initVipView();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void startLinkExtractActivityEvent(StartLinkExtractActivityEvent event) {
        if (!TextUtils.isEmpty(event.link)) {
            inputET.setText(event.link);
            if (UserManager.getInstance().checkLogin(getActivity(), true)) {
                LinkExtractActivity.startActivity(getActivity(), event.link);
            } else {
                needJumpToLinkView = true;
            }
        }
    }

    @Override
    public void onSuccess(int type, Bean bean) {
        // Type 100 matches the request type passed by the service-button click; other types are
        // ignored.
        if (type == 100) {
            wxLink = (String) bean.getT();
            Log.e(TAG, "wxLink = " + wxLink);
            WXService.jumpWXService(getContext(), wxLink);
        }
    }

    /**
     * A logged-out user and a logged-in non-VIP user both see the open-membership text. A VIP sees
     * the string mapped from their vip level in VIPUtil.vipStrMap.
     */
    private void initVipView() {
        if (UserManager.getInstance().checkLogin()) {
            if (!UserManager.getInstance().isVip()) {
                vipTV.setText(getString(R.string.text_open_membership));
            } else {
                vipTV.setText(VIPUtil.vipStrMap.get(UserManager.getInstance().getUser().getVip_level()));
            }
        } else {
            vipTV.setText(getString(R.string.text_open_membership));
        }
    }

    @Override
    public void onFail(int type, String error) {

    }

    /**
     * Banner item model; the adapter reads only resID, while title and jumpUrl are stored
     * alongside it.
     */
    public static class BannerData {
        public int resID;
        public String title;
        public String jumpUrl;

        public BannerData(int resID, String title, String jumpUrl) {
            this.resID = resID;
            this.title = title;
            this.jumpUrl = jumpUrl;
        }

    }

    private void onExtractClick(View view) {
        onViewClicked(view);
    }

    private void onTipsClick(View view) {
        onViewClicked(view);
    }

    private void onVipClick(View view) {
        onViewClicked(view);
    }

    private void onVideoLinkClick(View view) {
        onViewClicked(view);
    }

    /**
     * Dispatches on the clicked view's id; ids with no case do nothing.
     */
    void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.vip_tv:
                if (UserManager.getInstance().checkLogin(getActivity(), true)) {
                    VipActivity.start(getActivity(), "首页-开通会员-会员页");
                } else {
                    needJumpToVipActivity = true;
                }
                break;
            case R.id.video_link:
                // The result arrives asynchronously in onSuccess with the same type 100.
                presenter.getWXServiceLInk(100);
                break;
            case R.id.extract_tv:
                if (UserManager.getInstance().checkLogin(getActivity(), true)) {
                    // The raw text is cleaned by FileUtils.filterUrl before validation.
                    String rawUrl = inputET.getText().toString();
                    String filterUrl = FileUtils.filterUrl(rawUrl);
                    if (filterUrl == null || !(filterUrl.startsWith("http") || filterUrl.startsWith("https"))) {
                        ToastUtil.showCustomTextCenter(getString(R.string.tips_link_error));
                    } else {
                        // Assumes the fragment's context is an Activity.
                        LinkExtractActivity.startActivity((Activity) getContext(), filterUrl);
                    }
                } else {
                    needJumpToLinkView = true;
                }
                break;
            case R.id.home_tips:
                // Opens the tutorial page in the in-app web screen, with no login check.
                WebActivity.getInstance(getContext(), "教程", UrlConstants.TUTORIAL_RUL);
                break;
        }
    }

    /**
     * Last service link received in onSuccess.
     */
    private String wxLink;

    /**
     * Unlike the other login-gated actions, a failed login check here sets no pending flag, so
     * nothing opens on return.
     */
    private void startChannelActivity() {
        if (UserManager.getInstance().checkLogin(getActivity(), true)) {
            Intent intent = new Intent(getActivity(), ChannelLinkExtractActivity.class);
            startActivity(intent);
            // Called right after startActivity so the transition animation applies to this launch.
            AnimUtil.startActivity(getActivity());
        }
    }
}
