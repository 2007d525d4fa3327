/*
 * Hosts the app's four main tabs in a ViewPager, keeps the bottom tab bar and the works-deletion
 * bar in step with the pages, and shows a floating coupon banner with a countdown. Presenter
 * requests are sent with an integer request code, and onSuccess and onFail switch on that same
 * code to start the next step. After login the chain runs goods list, then coupon list, then
 * initCountDown. When a timed coupon's countdown ends, the chain runs available coupons, then
 * claiming each by event, then the coupon list again. EventBus subscriptions, registered in
 * initView and removed in onDestroy, handle delete mode, login, user refresh and forced logout.
 */
package com.garsaza.watermark;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.base.BaseMVPActivity;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.base.Bean;
import com.garsaza.watermark.bean.AppConfigBean;
import com.garsaza.watermark.bean.User;
import com.garsaza.watermark.bean.vip.VipRefreshEvent;
import com.garsaza.watermark.dialog.CommonImageConfirmDialog;
import com.garsaza.watermark.event.CreateWorksEvent;
import com.garsaza.watermark.event.WorksDeleteEvent;
import com.garsaza.watermark.event.WorksDeleteModeEvent;
import com.garsaza.watermark.event.login.ForcedOffLineEvent;
import com.garsaza.watermark.event.login.JumpLoginEvent;
import com.garsaza.watermark.event.login.LoginEvent;
import com.garsaza.watermark.event.login.RefreshUserEvent;
import com.garsaza.watermark.event.login.ShowLoginEvent;
import com.garsaza.watermark.home.adapter.MainPagerAdapter;
import com.garsaza.watermark.home.ui.HomePageFragment;
import com.garsaza.watermark.home.ui.MinePageFragment;
import com.garsaza.watermark.home.ui.ToolPageFragment;
import com.garsaza.watermark.home.ui.WorksPageFragment;
import com.garsaza.watermark.http.httpBean.AvailableCouponBean;
import com.garsaza.watermark.manager.ActivityStackManager;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.manager.UserViewModeManager;
import com.garsaza.watermark.manager.VipManager;
import com.garsaza.watermark.manager.WMDownloadManager;
import com.garsaza.watermark.presenter.MainPresenter;
import com.garsaza.watermark.tools.extract.model.DownloadViewModel;
import com.garsaza.watermark.utils.CountDownTime;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.FontTypeFaceUtils;
import com.garsaza.watermark.utils.ListUtils;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.utils.UIUtil;
import com.garsaza.watermark.utils.view.DialogUtils;
import com.garsaza.watermark.vip.VipActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseMVPActivity<BaseView, MainPresenter> {

    /**
     * Page positions in the order initView adds fragments to mFragments; onPageSelected and
     * onViewClicked both rely on this order.
     */
    private static final int HOME_INDEX = 0;
    private static final int TOOL_INDEX = 1;
    private static final int WORKS_INDEX = 2;
    private static final int MINE_INDEX = 3;

    private ConstraintLayout mMainContainer;
    private ViewPager contentVP;

    private TextView homeTv;
    private TextView toolTv;
    private TextView worksTv;
    private TextView mineTv;

    private View mEditDeleteLayout;
    private TextView mDeleteNum;

    //底部 + 菜单
    private View mHomeTab;
    private View mToolTab;
    private View mWorksTab;
    private View mMineTab;

    private ImageView homeIv;
    private ImageView toolIv;
    private ImageView worksIv;
    private ImageView mineIv;

    private View mDeleteLayout;

    /**
     * Filled in initView with exactly one fragment per tab, either reused from the FragmentManager
     * or newly created.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    private MainPagerAdapter mainPagerAdapter;


    private static final String TAG = "MainActivity"
            ;

    /**
     * Request codes passed to presenter calls and matched again in onSuccess and onFail; each code
     * must stay distinct so responses are routed to the right branch.
     */
    private static final int REFRESH_USER = 17;
    private static final int GET_APP_CONFIG = 273;
    private static final int GET_GOODS_LIST = 144;
    private static final int GET_COUPONAVAILABLE_List = 128;
    private static final int GET_COUPON_LIST = 2449;
    private static final int GET_COUPON_BY_CODE = 129;
    /**
     * The running coupon countdown; it is cancelled and nulled before a new one starts, when no
     * coupon qualifies, and in onDestroy.
     */
    public CountDownTime countDownTime;
    /**
     * Coupon currently shown in the banner; while it is null, a banner click does nothing.
     */
    private AvailableCouponBean floatCoupon;

    private ConstraintLayout contentLayout;

    private View flashSaleLayout;

    private TextView flashSaleCouponTV;

    private TextView priceHeadTV;

    private View couponView;

    private TextView flashSaleTimeDowncountTV;

    private String couponName;
    /**
     * Loaded once when the activity is constructed and applied to the coupon amount text in
     * initView.
     */
    private Typeface alimmTypeface = FontTypeFaceUtils.getFontType("font/ALIBABA-PUHUITI-HEAVY.OTF");

    /**
     * Shows the delete bar while the works page is in delete mode; the event's size drives the
     * count badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initDeleteLayout(WorksDeleteModeEvent event) {
        if (event.isDeleteModel()) {
            mEditDeleteLayout.setVisibility(View.VISIBLE);
            // A size of 0 hides the badge rather than showing "0"; a size of 3, for example, shows
            // "3".
            if (event.getSize() == 0) {
                mDeleteNum.setVisibility(View.GONE);
            } else {
                mDeleteNum.setText(String.valueOf(event.getSize()));
                mDeleteNum.setVisibility(View.VISIBLE);
            }
        } else {
            mEditDeleteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public final void initData() {
    }

    /**
     * 创建后调用
     */
    @Override
    public final void initView() {
        // Must run first, because makeFragmentName below reads contentVP's id and the listeners
        // reference the bound views.
        bindView(this);
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        DownloadViewModel.getInstance();

        // The config response arrives in onSuccess under GET_APP_CONFIG and sets the download
        // redirect flag.
        presenter.getAppConfig(GET_APP_CONFIG);
        ImmersionBar.with(this).transparentBar().statusBarDarkFont(false, 0.7f).navigationBarEnable(false).init();

        Log.i(TAG, "onViewCreated 000");

        mFragments = new ArrayList<>();
        // Looking a fragment up by its pager tag first means fragments the FragmentManager
        // restored after recreation are reused instead of duplicated next to new ones.
        String homeName = makeFragmentName(0);
        HomePageFragment topFragment = (HomePageFragment) getSupportFragmentManager().findFragmentByTag(homeName);
        if (topFragment == null) {
            Log.i(TAG, "00 new instance:");
            topFragment = new HomePageFragment();
        }
        // 将Fragment对象加入到集合中
        mFragments.add(topFragment);
        Log.i(TAG, "00 instance:" + topFragment);
        String newsName = makeFragmentName(1);
        ToolPageFragment toolPageFragment = (ToolPageFragment) getSupportFragmentManager().findFragmentByTag(newsName);
        if (toolPageFragment == null) {
            Log.i(TAG, "00 new instance:");
            toolPageFragment = new ToolPageFragment();
        }
        // 将Fragment对象加入到集合中
        mFragments.add(toolPageFragment);
        Log.i(TAG, "00 instance:" + toolPageFragment);
        String favorName = makeFragmentName(2);
        WorksPageFragment workPageFragment = (WorksPageFragment) getSupportFragmentManager().findFragmentByTag(favorName);
        if (workPageFragment == null) {
            workPageFragment = new WorksPageFragment();
            Log.i(TAG, "11 new instance:");
        }
        mFragments.add(workPageFragment);

        Log.i(TAG, "11 instance:" + workPageFragment);

        String mineName = makeFragmentName(3);
        MinePageFragment minePageFragment = (MinePageFragment) getSupportFragmentManager().findFragmentByTag(mineName);
        if (minePageFragment == null) {
            Log.i(TAG, "22 new instance:");
            minePageFragment = new MinePageFragment();
        }
        mFragments.add(minePageFragment);
        Log.i(TAG, "22 instance:" + minePageFragment);
        // 创建主页的适配器
        mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), mFragments);
        // 给主页选项卡设置适配器
        contentVP.setAdapter(mainPagerAdapter);
        // 给主页选项卡设置滑动监听器
        contentVP.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 重置底部菜单栏状态
                resetNavigation();
                // 根据页卡位置显示选中效果
                switch (position) {
                    // Each case first relies on resetNavigation having set all tabs to the
                    // unselected icon and grey text, then highlights only the chosen tab.
                    case HOME_INDEX:
                        //下方切换至首页，展示 首页图标 选中状态，隐藏删除布局
                        homeIv.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.mipmap.tab_icon_home_pre));
                        homeTv.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.color_1c1e23));
                        mEditDeleteLayout.setVisibility(View.GONE);
                        couponView.setVisibility(View.VISIBLE);
                        break;
                    case TOOL_INDEX:
                        //下方切换至工具列表，展示 工具图标 选中状态，隐藏删除布局
                        toolIv.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.mipmap.tab_icon_tool_pre));
                        toolTv.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.color_1c1e23));
                        mEditDeleteLayout.setVisibility(View.GONE);
                        couponView.setVisibility(View.VISIBLE);
                        break;
                    // This case leaves mEditDeleteLayout untouched, so the delete bar stays as the
                    // last WorksDeleteModeEvent set it.
                    case WORKS_INDEX:
                        //下方切换至作品列表，展示 作品图标 选中状态，删除布局由作品列表viewpager控制
                        worksIv.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.mipmap.tab_icon_work_pre));
                        worksTv.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.color_1c1e23));
                        couponView.setVisibility(View.VISIBLE);
                        break;
                    case MINE_INDEX:
                        //下方切换至我的页面，展示 我的图标 选中状态，隐藏下方删除布局
                        mineIv.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.mipmap.tab_icon_my_pre));
                        mineTv.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.color_1c1e23));
                        mEditDeleteLayout.setVisibility(View.GONE);
                        couponView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // 主页四个选项卡全部保留，不被销毁
        contentVP.setOffscreenPageLimit(4);

        mMainContainer = findViewById(R.id.main_container);
        // The listener is never removed, so it runs on every layout pass; it skips passes where
        // the container has not been measured yet (height 0).
        mMainContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mMainContainer.getMeasuredHeight() > 0) {
                    UIUtil.sScreenHeight = mMainContainer.getMeasuredHeight();
                    UIUtil.sHasNotchScreen = ImmersionBar.hasNotchScreen(MainActivity.this);
                }
            }
        });

        // The observer is tied to this activity's lifecycle, so user changes only reach
        // handleUserChanged while the activity is active.
        observeUser();
        flashSaleLayout.setOnClickListener(this::handleFloatCouponClick);
        priceHeadTV.getPaint().setFakeBoldText(true);
        flashSaleCouponTV.setTypeface(alimmTypeface);
        ActivityStackManager.getInstance(BaseApplication.instance).checkClipboardDialog(this, 1000);
    }

    private void test() {
        String image1Path = "/storage/emulated/0/DCIM/Camera/no_success_icon.png";
        Bitmap source = BitmapFactory.decodeFile(image1Path);
        int[] pixels = new int[source.getWidth() * source.getHeight()];

                source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());

// 遍历 pixels 数组，替换所有不透明像素的颜色
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];

            // 获取alpha通道值
            int alpha = pixel >> 24 & 255;

            // 如果alpha通道值为0，说明像素已经是透明的，忽略该像素
            if (alpha == 0) {
                continue;
            }

            // 保留alpha通道，将颜色替换为固定颜色
            pixels[i] = pixel & 0xFF000000 | 0xFE7122;


        }

// 创建新的Bitmap对象
        Bitmap result = Bitmap.createBitmap(pixels, 0, source.getWidth(), source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        FileUtils.saveBitmap(result, "/storage/emulated/0/DCIM/Camera/no_success_icon1.png");

    }

    /**
     * The returned MainPresenter reports back through onSuccess and onFail.
     */
    @Override
    public final BasePresenter createPresenter() {
        return new MainPresenter(this);
    }

    /**
     * Looks up every view used by this activity and routes the four tab clicks and the delete
     * click through onViewClicked.
     */
    private void bindView(Activity activity) {
        mMainContainer = activity.findViewById(R.id.main_container);
        contentVP = activity.findViewById(R.id.content_vp);

        homeIv = activity.findViewById(R.id.home_tab_iv);
        homeTv = activity.findViewById(R.id.home_tab_tv);
        toolIv = activity.findViewById(R.id.tool_tab_iv);
        toolTv = activity.findViewById(R.id.tool_tab_tv);
        worksIv = activity.findViewById(R.id.works_tab_iv);
        worksTv = activity.findViewById(R.id.works_tab_tv);
        mineIv = activity.findViewById(R.id.mine_tab_iv);
        mineTv = activity.findViewById(R.id.mine_tab_tv);
        mEditDeleteLayout = activity.findViewById(R.id.edit_delete_layout);
        mDeleteNum = activity.findViewById(R.id.delete_num);
        mHomeTab = activity.findViewById(R.id.home_tab);
        mToolTab = activity.findViewById(R.id.tool_tab);
        mWorksTab = activity.findViewById(R.id.works_tab);
        mMineTab = activity.findViewById(R.id.mine_tab);
        mDeleteLayout = activity.findViewById(R.id.delete_layout);
        flashSaleLayout = activity.findViewById(R.id.flash_sale_layout);
        couponView = activity.findViewById(R.id.coupon_view);
        flashSaleCouponTV = activity.findViewById(R.id.price_tv);
        flashSaleTimeDowncountTV = activity.findViewById(R.id.time_downcount_tv);
        priceHeadTV = activity.findViewById(R.id.price_head_tv);
        contentLayout = activity.findViewById(R.id.content_layout);

        // Tab按钮的处理
        mHomeTab.setOnClickListener(this::handleHomeTabClick);
        mToolTab.setOnClickListener(this::handleToolTabClick);
        mWorksTab.setOnClickListener(this::handleWorksTabClick);
        mMineTab.setOnClickListener(this::handleMineTabClick);
        mDeleteLayout.setOnClickListener(this::handleDeleteLayoutClick);
    }

    /**
     * 根据资源索引构建Fragment的唯一标签
     *
     * @param resId 页卡资源索引值
     * @return Fragment的唯一性标签
     */
    private String makeFragmentName(long resId) {
        // Builds "android:switcher:" + pager id + ":" + index, the tag format the support
        // library's FragmentPagerAdapter gives its pages; for a pager with id 2131 and index 2 the
        // tag is "android:switcher:2131:2".
        StringBuilder buf = new StringBuilder();
        buf.append("android:switcher:");
        buf.append(contentVP.getId());
        buf.append(":");
        buf.append(resId);
        return buf.toString();
    }

    /**
     * 重置底部菜单栏状态
     */
    private void resetNavigation() {
        // Sets all four tabs to their unselected state; onPageSelected then re-highlights only the
        // selected one.
        homeIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.tab_icon_home_nor));
        homeTv.setTextColor(ContextCompat.getColor(this, R.color.color_696e78));
        toolIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.tab_icon_tool_nor));
        toolTv.setTextColor(ContextCompat.getColor(this, R.color.color_696e78));
        worksIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.tab_icon_work_nor));
        worksTv.setTextColor(ContextCompat.getColor(this, R.color.color_696e78));
        mineIv.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.tab_icon_my_nor));
        mineTv.setTextColor(ContextCompat.getColor(this, R.color.color_696e78));
        couponView.setVisibility(View.VISIBLE);
    }

    private void observeUser() {
        Log.i(TAG, "observeUser");
        // LiveData delivers the current value when observation starts, so handleUserChanged also
        // runs once for the present user.
        UserViewModeManager.getInstance().getLiveData().observe(this, user -> handleUserChanged(user));
    }

    /**
     * Opens the VIP page with the banner's coupon; the string is passed through as the
     * entry-source label.
     */
    void handleFloatCouponClick(View v) {
        if (floatCoupon != null) {
            VipActivity.start(this, floatCoupon, "首页-优惠券-会员页");
        }
    }

    private void handleUserChanged(User user) {
        // Logged in: starts the goods list, then coupon list, then initCountDown chain. Logged
        // out: clears cached goods and coupons so initCountDown hides the banner.
        if (UserManager.getInstance().checkLogin()) {
            Log.i(TAG, "observeUser 111");
            presenter.getGoodsList(GET_GOODS_LIST);
        } else {
            VipManager.getInstance().setGoodsBeans(null);
            VipManager.getInstance().setCouponBeans(null);
            initCountDown();
        }
    }

    private void getCouponAvailableList() {
        // Success claims each returned coupon by event. An empty result or a failure falls back to
        // reloading the coupon list.
        Log.i(TAG, "getCouponAvailableList");
        presenter.getCouponAvailableList(GET_COUPONAVAILABLE_List);
    }

    private void initCountDown() {
        // Picks the coupon to advertise from VipManager's cached list and starts or clears the
        // banner countdown accordingly.
        Log.i(TAG, "initCountDown");
        List<AvailableCouponBean> couponBeanList = VipManager.getInstance().getCouponBeans();
        // Users with vip_level 2 or higher never see the banner, whatever coupons they hold.
        if (ListUtils.isEmpty(couponBeanList) || UserManager.getInstance().getUser().getVip_level() >= 2) {
            if (countDownTime != null) {
                countDownTime.cancel();
            }
            countDownTime = null;
            floatCoupon = null;
            if (flashSaleLayout != null) {
                flashSaleLayout.setVisibility(View.GONE);
            }
            return;
        }

        // Starting at 0 with a strict ">" means coupons with amount 0 or less are never chosen,
        // and ties keep the earliest; for unused, time-valid amounts 5, 10, 10, the first 10 wins.
        int maxAmount = 0;
        AvailableCouponBean targetCoupon = null;
        for (AvailableCouponBean a : couponBeanList) {
            // Only coupons whose status is 0 and whose timeValid() check passes are candidates.
            if (a.getStatus() == 0 && a.timeValid() && a.getAmount() > maxAmount) {
                targetCoupon = a;
                maxAmount = a.getAmount();
            }
        }
        if (targetCoupon != null) {
            startDiscountCountDown(targetCoupon);
        } else {
            // Coupons exist but none qualifies, so the banner is torn down the same way as in the
            // empty-list case.
            floatCoupon = null;
            if (countDownTime != null) {
                countDownTime.cancel();
            }
            countDownTime = null;
            if (flashSaleLayout != null) {
                flashSaleLayout.setVisibility(View.GONE);
            }
        }
    }

    public void removeFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the removal commit even after the activity state has been
        // saved, at the cost of the change being lost if that state is later restored.
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    public void getCouponByEvent(String event) {
        // The response comes back under GET_COUPON_BY_CODE; success and failure both reload the
        // coupon list.
        presenter.getCouponByEvent(GET_COUPON_BY_CODE, event);
    }


    void handleHomeTabClick(View view) {
        // All five click handlers delegate here so that the view id alone decides the action.
        onViewClicked(view);
    }

    void handleToolTabClick(View view) {
        onViewClicked(view);
    }

    void handleWorksTabClick(View view) {
        onViewClicked(view);
    }

    void handleMineTabClick(View view) {
        onViewClicked(view);
    }

    void handleDeleteLayoutClick(View view) {
        onViewClicked(view);
    }

    /**
     * 底部Tab键点击切换对应页卡
     * 点击删除布局时发送删除作品事件
     */
    private void onViewClicked(View view) {
        // Tab switches pass false to skip the scroll animation; the pager still fires
        // onPageSelected, which updates the tab bar.
        switch (view.getId()) {
            case R.id.home_tab:
                contentVP.setCurrentItem(HOME_INDEX, false);
                break;
            case R.id.tool_tab:
                contentVP.setCurrentItem(TOOL_INDEX, false);
                break;
            case R.id.works_tab:
                contentVP.setCurrentItem(WORKS_INDEX, false);
                break;
            case R.id.mine_tab:
                contentVP.setCurrentItem(MINE_INDEX, false);
                break;
            case R.id.delete_layout:
                // Subscribers to WorksDeleteEvent perform the actual deletion of the selected
                // works.
                EventBus.getDefault().post(new WorksDeleteEvent());
                break;
        }
    }


    /**
     * 加载成功后展示
     * code为加载某个数据返回码
     * response为返回数据
     */
    @Override
    public void onSuccess(int code, Bean response) {
        // Each branch either starts the next request in the coupon chain or applies the result.
        switch (code) {
            case GET_GOODS_LIST:
                Log.i(TAG, "success GET_GOODS_LIST");
                // Goods loaded, so the next step in the chain is the coupon list.
                presenter.getCouponList(GET_COUPON_LIST);
                break;
            case GET_COUPONAVAILABLE_List:
                // Claims one coupon per returned entry; each claim then triggers its own
                // coupon-list reload, so three entries cause three reloads.
                List<AvailableCouponBean> availableCouponBeanList = (List<AvailableCouponBean>) response.getT();
                if (!ListUtils.isEmpty(availableCouponBeanList)) {
                    Log.i(TAG, "availableCouponBeanList.size = " + availableCouponBeanList.size());
                    for (AvailableCouponBean a : availableCouponBeanList) {
                        Log.i(TAG, "a.getCode() = " + a.getEvent());
                        getCouponByEvent(a.getEvent());
                    }
                } else {
                    Log.i(TAG, "getGoodsList(GET_GOODS_LIST)");
                    presenter.getCouponList(GET_COUPON_LIST);
                }
                break;
            case GET_COUPON_LIST:
                Log.i(TAG, "success GET_COUPON_LIST");
                // Last step of every coupon chain: re-evaluate the banner from the refreshed
                // cache.
                initCountDown();
                break;
            case GET_COUPON_BY_CODE:
                AvailableCouponBean availableCouponBean = (AvailableCouponBean) response.getT();
                Log.i(TAG, "GET_COUPON_BY_CODE 222");
                presenter.getCouponList(GET_COUPON_LIST);
                break;
            case REFRESH_USER:
                // Login is checked again because the user may have logged out while the refresh
                // request was in flight.
                if (UserManager.getInstance().checkLogin()) {
                    final User user = (User) response.getT();
                    UserManager.getInstance().refresh(user);

                    // The LoginEvent carries the login type and is marked as a refresh, so
                    // subscribers can tell it apart from a fresh login; VipRefreshEvent follows
                    // for VIP-dependent screens.
                    LoginEvent loginEvent = new LoginEvent(String.valueOf(UserManager.getInstance().getUser().getLogin_type()));
                    loginEvent.setRefresh(true);
                    EventBus.getDefault().post(loginEvent);
                    EventBus.getDefault().post(new VipRefreshEvent());
                    user.getIs_debug();
                }
                break;
            case GET_APP_CONFIG:
                //判断是否需要跳转
                AppConfigBean bean = (AppConfigBean) response.getT();
                // Passes the config's redirect flag to the download manager.
                WMDownloadManager.getInstance().setNeedRedirectUrl(bean.getNeedRedirect());
            default:
                break;
        }
    }

    /**
     * 加载失败提示用户
     * code为加载某个数据返回码
     * msg为返回提示信息
     */
    @Override
    public void onFail(int code, String msg) {
        // Only a failed user refresh is shown to the user; coupon-step failures continue the chain
        // by reloading the coupon list so the banner is still re-evaluated.
        switch (code) {
            case REFRESH_USER:
                ToastUtil.showCustomTextCenter(msg);
                break;
            case GET_COUPONAVAILABLE_List:
                presenter.getCouponList(GET_COUPON_LIST);
                break;
            case GET_COUPON_BY_CODE:
                presenter.getCouponList(GET_COUPON_LIST);
                break;
        }
    }

    /**
     * 已登录时刷新用户信息和优惠券倒计时
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Logged-in users get a fresh profile, and the banner is rebuilt from the cached coupons,
        // which also restarts the countdown from the current time.
        if (UserManager.getInstance().checkLogin()) {
            presenter.refreshUser(REFRESH_USER, UserManager.getInstance().getUser().getAccess_token());
            initCountDown();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void createWorksEvent(CreateWorksEvent event) {
        // Creating new works returns the user to the home tab without animation.
        contentVP.setCurrentItem(HOME_INDEX, false);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void jumpLogin(JumpLoginEvent event) {
        // Only the "wechat" login type is handled here; any other type is ignored.
        if ("wechat".equals(event.getType())) {
            presenter.startWechatLogin();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUser(RefreshUserEvent event) {
        // Ignored when no one is logged in, since the refresh needs the stored access token.
        if (UserManager.getInstance().checkLogin()) {
            presenter.refreshUser(REFRESH_USER, UserManager.getInstance().getUser().getAccess_token());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void offlineForced(ForcedOffLineEvent event) {
        // Both branches log out; the dialog variant waits for confirmation and is shown on
        // whichever activity is on top of the stack.
        if (event.isShowDialog()) {
            DialogUtils.showConfirmNoCloseDialog(BaseApplication.instance.getActivityStackManager().getCurrentActivity(),
                    ContextCompat.getDrawable(this, R.mipmap.no_success_icon), "退出登录", "已在其他设备登录", "确定", new CommonImageConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm(boolean check) {
                            UserManager.getInstance().logout();
                            // If this activity is already on top there is nothing to navigate back
                            // to; otherwise a new MainActivity is started to leave the screen the
                            // user was on.
                            if (BaseApplication.instance.getActivityStackManager().getCurrentActivity().equals(MainActivity.this)) {
                                return;
                            }
                            Intent intent = new Intent(MainActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    });
        } else {
            UserManager.getInstance().logout();
            if (BaseApplication.instance.getActivityStackManager().getCurrentActivity().equals(this)) {
                return;
            }
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showLoginEvent(ShowLoginEvent event) {
    }

    /**
     * 销毁事件
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregistering and cancelling the countdown stop event and timer callbacks from touching
        // this activity's views after it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (countDownTime != null) {
            countDownTime.cancel();
        }
        countDownTime = null;
    }

    //开始优惠券倒计时
    private void startDiscountCountDown(AvailableCouponBean availableCouponBean) {
        // Set before the expiry check so the banner click works for both timed and untimed
        // coupons.
        floatCoupon = availableCouponBean;
        Log.i(TAG, "startDiscountCountDown");
        // A positive expire_time means the coupon expires and gets a countdown; otherwise the
        // banner shows without a timer.
        if (availableCouponBean.getExpire_time() > 0) {
            // expire_time is compared with epoch seconds, so a coupon expiring at now + 3600 gives
            // 3600 seconds to count down.
            long discountLeftTime = availableCouponBean.getExpire_time() - (System.currentTimeMillis() / 1000);
            // Any earlier countdown is cancelled so two timers never write to the same countdown
            // text.
            if (countDownTime != null) {
                countDownTime.cancel();
            }
            couponName = availableCouponBean.getTitle();
            countDownTime = new CountDownTime();
            countDownTime.start(discountLeftTime, new CountDownTime.CountDownTimeListener() {
                @Override
                public void onTimeChange(long allSeconds, String d, String h, String m, String s) {
                    Log.i(TAG, "xxtime:" + allSeconds + "d = " + d + " d = " + h + " s = " + s);
                    String day = d;
                    // A zero day count is dropped; d="1", h="02", m="03", s="04" shows
                    // "1:02:03:04", while d="0" shows "02:03:04".
                    if ("0".equals(day)) {
                        day = "";
                    } else {
                        day = d + ":";
                    }
                    flashSaleTimeDowncountTV.setText(day + h + ":" + m + ":" + s);
                }

                @Override
                public void onTimeStart() {
                    // The banner only becomes visible once the timer has started, using the
                    // flash-sale background and the coupon amount.
                    if (flashSaleLayout != null) {
                        flashSaleLayout.setBackgroundResource(R.mipmap.bg_flash_sale);
                        flashSaleCouponTV.setText("" + availableCouponBean.getAmount());
                        flashSaleLayout.setVisibility(View.VISIBLE);
                        flashSaleTimeDowncountTV.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onTimeStop() {
                    // When time runs out the banner is cleared and the available-coupon chain runs
                    // to find a new coupon to show.
                    floatCoupon = null;
                    countDownTime = null;
                    if (flashSaleLayout != null) {
                        flashSaleLayout.setVisibility(View.GONE);
                    }
                    getCouponAvailableList();
                }
            });
        } else { //不显示时间
            // Untimed coupons use a different background and hide the countdown text, and any old
            // timer is stopped so it cannot overwrite them.
            if (countDownTime != null) {
                countDownTime.cancel();
            }
            countDownTime = null;
            if (flashSaleLayout != null) {
                flashSaleLayout.setBackgroundResource(R.mipmap.bg_old_user_sale);
                flashSaleCouponTV.setText("" + availableCouponBean.getAmount());
                flashSaleLayout.setVisibility(View.VISIBLE);
                flashSaleTimeDowncountTV.setVisibility(View.GONE);
            }
        }
    }

}
