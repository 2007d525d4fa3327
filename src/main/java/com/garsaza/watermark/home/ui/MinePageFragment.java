/*
 * Shows the account page: avatar, nickname, ID, membership status, a count fetched through the
 * presenter, cache size and app version. Taps on its rows lead to clearing the cache, sharing the
 * app, feedback, settings, coupons and the membership screen. initView binds the views first, then
 * fills in the cache size, the version and the user section. initUserView runs again on login,
 * logout and VIP refresh events, and it asks the presenter for the count, which comes back through
 * onSuccess under GET_RM_NUM. Event subscribers all run on the main thread.
 */
package com.garsaza.watermark.home.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseMVPFragment;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.base.Bean;
import com.garsaza.watermark.bean.User;
import com.garsaza.watermark.bean.vip.VipRefreshEvent;
import com.garsaza.watermark.event.CGEOEvent;
import com.garsaza.watermark.event.ClearCacheEvent;
import com.garsaza.watermark.event.login.FreshFreeCountEvent;
import com.garsaza.watermark.event.login.LoginEvent;
import com.garsaza.watermark.event.login.LogoutEvent;
import com.garsaza.watermark.manager.CacheManager;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.mine.AboutUsActivity;
import com.garsaza.watermark.mine.UserInfoActivity;
import com.garsaza.watermark.presenter.MinePresenter;
import com.garsaza.watermark.setting.view.SettingActivity;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.vip.CouponActivity;
import com.garsaza.watermark.vip.VIPUtil;
import com.garsaza.watermark.vip.VipActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MinePageFragment extends BaseMVPFragment<BaseView, MinePresenter> {
  /**
   * Request code passed to presenter.getRMNumber and matched in onSuccess, so a result is tied to
   * the call that asked for it.
   */
  private static final int GET_RM_NUM = 1;
  private static final String TAG = "MinePageFragment";
  private TextView clearCacheContentTV;
  private ImageView headIV;
  private TextView countTV;
  private View editSettingView;
  private View idLL;
  private TextView idTV;
  private View copyTV;
  private TextView nickNameTV;
  private View vipLayout;
  private TextView vipDescTV;
  private TextView versionTV;
  private View mClearCacheLayout;
  private View mAppShareLayout;
  private View mFeedbackLayout;
  private View mFeedbackQQLayoutLayout;
  private View mAboutUsLayout;
  private TextView openVipTV;
  private View mCouponLayout;
  private TextView cgeoTV;

  /**
   * Must run before anything touches the view fields, since they stay null until found here. All
   * eleven clickable views share onViewClicked, which picks its action by view id.
   */
  private void bindView(View rootView) {
    clearCacheContentTV = rootView.findViewById(R.id.clear_cache_content_tv);
    headIV = rootView.findViewById(R.id.head_iv);
    nickNameTV = rootView.findViewById(R.id.nick_name_tv);
    idLL = rootView.findViewById(R.id.id_ll);
    idTV = rootView.findViewById(R.id.id_tv);
    copyTV = rootView.findViewById(R.id.copy_tv);
    versionTV = rootView.findViewById(R.id.version_tv);
    vipLayout = rootView.findViewById(R.id.vip_layout);
    countTV = rootView.findViewById(R.id.count_tv);
    mClearCacheLayout = rootView.findViewById(R.id.clear_cache_layout);
    mAppShareLayout = rootView.findViewById(R.id.app_share_layout);
    mFeedbackLayout = rootView.findViewById(R.id.feedback_layout);
    mFeedbackQQLayoutLayout = rootView.findViewById(R.id.feedback_QQ_layout);
    mAboutUsLayout = rootView.findViewById(R.id.about_us_layout);
    mCouponLayout = rootView.findViewById(R.id.my_coupon_layout);
    vipDescTV = rootView.findViewById(R.id.vip_desc_tv);
    openVipTV = rootView.findViewById(R.id.open_vip_tv);
    editSettingView = rootView.findViewById(R.id.edit_setting);
    cgeoTV = rootView.findViewById(R.id.cgeo_tv);
    mClearCacheLayout.setOnClickListener(view -> onViewClicked(view));
    mAppShareLayout.setOnClickListener(view -> onViewClicked(view));
    mFeedbackLayout.setOnClickListener(view -> onViewClicked(view));
    mFeedbackQQLayoutLayout.setOnClickListener(view -> onViewClicked(view));
    mAboutUsLayout.setOnClickListener(view -> onViewClicked(view));
    headIV.setOnClickListener(view -> onViewClicked(view));
    nickNameTV.setOnClickListener(view -> onViewClicked(view));
    copyTV.setOnClickListener(view -> onViewClicked(view));
    vipLayout.setOnClickListener(view -> onViewClicked(view));
    editSettingView.setOnClickListener(view -> onViewClicked(view));
    mCouponLayout.setOnClickListener(view -> onViewClicked(view));
  }

  @Override
  public final int getLayoutId() {
    return R.layout.fragment_mine_page;
  }

  @Override
  public final void initView() {
    // bindView has to come first because the calls after it write into the bound fields.
    bindView(rootView);
    initCacheSize();
    // Version text is the fixed string joined to the channel name with an underscore, for example
    // "1.1.3_" followed by the channel.
    versionTV.setText("1.1.3" + "_" + BaseApplication.getChannelName(BaseApplication.instance));
    initUserView();

    cgeo(null);
  }

  @Override
  public final BasePresenter createPresenter() {
    return new MinePresenter(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void clearCache(ClearCacheEvent clearCacheEvent) {
    // The null check covers a clear-cache event arriving before initView has bound the views.
    if (clearCacheContentTV != null) {
      clearCacheContentTV.setText("0B");
    }
  }

  @Override
  public final boolean isEventBusEnabled() {
    return true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void freshFreeCountEvent(FreshFreeCountEvent freshFreeCountEvent) {
    // Asks for the count again; the value is shown when onSuccess receives GET_RM_NUM.
    presenter.getRMNumber(GET_RM_NUM);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void login(LoginEvent loginEvent) {
    initUserView();
    Log.i(TAG, "LoginEvent event");
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void logout(LogoutEvent logoutEvent) {
    initUserView();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloaded on every resume, so the size shown reflects changes made while the page was in the
    // background.
    initCacheSize();
  }

  @Override
  public void onSuccess(int code, Bean bean) {
    // Only GET_RM_NUM is handled; any other request code is ignored.
    switch (code) {
      case GET_RM_NUM:
        // The bean payload is cast to Integer; if it is null, String.valueOf turns it into the
        // text "null".
        Integer num = (Integer) bean.getT();
        Log.i(TAG, "num = " + num);
        countTV.setText(String.valueOf(num));
        break;
    }
  }

  @Override
  public void onFail(int code, String failReason) {}

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void refreshVip(VipRefreshEvent vipRefreshEvent) {
    initUserView();
  }

  /**
   * The size callback is moved onto the UI thread with runOnUiThread before it writes to the
   * TextView, and getActivity() is read at the moment the callback fires.
   */
  private void initCacheSize() {
    CacheManager.getInstance().getCacheSize(new CacheManager.CacheSizeCallBack() {
      @Override
      public void getSize(String size) {
        getActivity().runOnUiThread(() -> clearCacheContentTV.setText(size));
      }
    });
  }

  /**
   * Also refreshes the cache size. When not logged in, it shows the default avatar and the log-in
   * prompt and hides the ID, VIP and coupon sections. These sections are made visible again only
   * in the logged-in branch.
   */
  private void initUserView() {
    initCacheSize();
    if (UserManager.getInstance().checkLogin(getActivity(), false)) {
      User user = UserManager.getInstance().getUser();
      // The memory cache is skipped, so each call loads the avatar again from Glide's disk cache
      // or the source, and the default head image shows meanwhile.
      Glide.with(getActivity()).load(user.getHead_pic())
          .skipMemoryCache(true)
          .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
          .placeholder(R.mipmap.icon_default_head)
          .into(headIV);
      String nickName = user.getNickName();
      // Nicknames longer than 10 characters are cut to their first 10; for example, a 14-character
      // name shows characters 0 to 9. A null nickname is passed to setText unchanged.
      if (nickName != null && nickName.length() > 10) {
        nickName = nickName.substring(0, 10);
      }
      nickNameTV.setText(nickName);
      idLL.setVisibility(View.VISIBLE);
      idTV.setText("ID:" + user.getUserId());
      vipLayout.setVisibility(View.VISIBLE);
      // The count is requested only in the logged-in branch.
      presenter.getRMNumber(GET_RM_NUM);
      if (user.isVip()) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        // vip_etime is read as seconds and multiplied by 1000L into milliseconds for Date; for
        // example, 90 becomes 90000. The long literal keeps the product in long arithmetic.
        String timeExpire = format.format(new Date(user.getVip_etime() * 1000L));
        String timeText = getString(R.string.vip_desc) + timeExpire;
        // For level 3 the expiry suffix is dropped and only the level label is shown, and the
        // button below shows the VIP zone text instead of the upgrade text.
        if (user.getVip_level() == 3) {
          timeText = "";
        }
        // The label comes from VIPUtil.vipStrMap by level; a level missing from the map makes the
        // concatenation start with "null".
        vipDescTV.setText(VIPUtil.vipStrMap.get(user.getVip_level()) + timeText);
        if (user.getVip_level()==3){
          openVipTV.setText(getString(R.string.text_vip_zone));
        }else{
          openVipTV.setText(getString(R.string.text_vip_upgrade));
        }
      } else {
        vipDescTV.setText(getString(R.string.tips_vip_service));
        openVipTV.setText(getString(R.string.text_vip_open));
      }
      mCouponLayout.setVisibility(View.VISIBLE);
    } else {
      Glide.with(getActivity()).load(R.mipmap.icon_default_head).into(headIV);
      nickNameTV.setText(getActivity().getString(R.string.fragment_log_in));
      idLL.setVisibility(View.GONE);
      vipLayout.setVisibility(View.GONE);
      mCouponLayout.setVisibility(View.GONE);
    }
  }

  void onViewClicked(View view) {
    // Dispatches on the clicked view's id; an id that matches no case does nothing.
    switch (view.getId()) {
      case R.id.clear_cache_layout:
        CacheManager.getInstance().clearCache(getActivity());
        break;
      case R.id.app_share_layout:
        shareApp();
        break;
      case R.id.feedback_layout:
        sendEmail(getActivity(), getString(R.string.text_feedback), getString(R.string.email_address));
        break;
      case R.id.about_us_layout:
        startActivity(new Intent(getContext(), AboutUsActivity.class));
        AnimUtil.startActivity(getActivity());
        break;
      case R.id.head_iv:
      // Avatar and nickname share one action. checkLogin is called with true before
      // UserInfoActivity is opened, and nothing opens if it returns false.
      case R.id.nick_name_tv:
        if (UserManager.getInstance().checkLogin(getActivity(), true)) {
          startActivity(new Intent(getContext(), UserInfoActivity.class));
          AnimUtil.startActivity(getActivity());
        }
        break;
      case R.id.copy_tv:
        ClipboardManager manager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the id from UserManager rather than the "ID:"-prefixed text shown in idTV.
        ClipData plainText = ClipData.newPlainText("label", UserManager.getInstance().getId());
        manager.setPrimaryClip(plainText);
        ToastUtil.showCustomTextCenter(getString(R.string.tips_id_copy));
        break;
      case R.id.vip_layout:
        // Opens the membership page with a fixed source label string as the second argument.
        VipActivity.start(getActivity(),"我的-会员中心-会员页");
        break;
      case R.id.edit_setting:
        // Uses the inherited activity field here, while the other cases call getActivity().
        if (UserManager.getInstance().checkLogin(activity, true)) {
          startActivity(new Intent(activity, SettingActivity.class));
          AnimUtil.startActivity(activity);
        }
        break;
      case R.id.feedback_QQ_layout:
        ClipboardManager qQManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts a fixed contact string on the clipboard and confirms with a centered toast.
        ClipData qQClipData = ClipData.newPlainText("label", "example_contact");
        qQManager.setPrimaryClip(qQClipData);
        ToastUtil.showCustomTextCenter("微信已复制");
        break;
      case R.id.my_coupon_layout:
        startActivity(new Intent(getActivity(), CouponActivity.class));
        AnimUtil.startActivity(getActivity());
        break;
    }
  }

  /**
   * Builds a mailto ACTION_SENDTO intent with the subject and wraps it in a chooser. It starts
   * only if resolveActivity finds a handler; otherwise the tap has no effect and no message is
   * shown.
   */
  public void sendEmail(Context context, String subject, String address) {
    Uri uri = Uri.parse("mailto:" + address);
    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
    intent.putExtra(Intent.EXTRA_EMAIL, address);
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    Intent chooser = Intent.createChooser(intent, getString(R.string.text_choose_email));
    if (chooser.resolveActivity(context.getPackageManager()) != null) {
      context.startActivity(chooser);
    }
  }

  /**
   * Tries the store app first through a market URI limited to the Play Store package. If that
   * intent does not resolve, the data is switched to the web details URL, and the package
   * restriction is kept.
   */
  private void shareApp() {
    try {
      String pkgName = getActivity().getPackageName();
      String uri = "market://details?id=" + pkgName;
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(uri));
      intent.setPackage("com.android.vending");

      if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
        getActivity().startActivity(intent);
      } else {
        uri = "https://play.google.com/store/apps/details?id=" + pkgName;
        intent.setData(Uri.parse(uri));
        getActivity().startActivity(intent);
      }
    } catch (ActivityNotFoundException ex) {
      String pkgName = getActivity().getPackageName();
      String url = "https://play.google.com/store/apps/details?id=" + pkgName; // 控制浏览器跳转
      Intent theIntent = new Intent(Intent.ACTION_VIEW);
      theIntent.setData(Uri.parse(url));
      getActivity().startActivity(theIntent);
    }
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void cgeo(CGEOEvent cgeoEvent) {

  }


}
