/*
 * Runs the membership purchase screen. Presenter requests are chained: available coupons, then
 * per-event coupons, then the full coupon list, then goods. Every reply arrives in onSuccess or
 * onFail keyed by its request code, and each reply starts the next request. Goods are checked
 * against the user's VIP level and one is selected; mateCoupon then picks the coupon that
 * initPayView uses for the price and the expiry countdown. Paying calls createPay, whose reply
 * launches the WeChat or Alipay SDK; the outcome returns as a PayResultEvent that checkPay turns
 * into an order query using the stored order id.
 */
package com.garsaza.watermark.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseMVPActivity;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.base.Bean;
import com.garsaza.watermark.base.WebActivity;
import com.garsaza.watermark.bean.EquityBean;
import com.garsaza.watermark.bean.PayResult;
import com.garsaza.watermark.bean.User;
import com.garsaza.watermark.bean.VipPayBean;
import com.garsaza.watermark.bean.vip.PayFailEvent;
import com.garsaza.watermark.bean.vip.PayResultEvent;
import com.garsaza.watermark.bean.vip.VipRefreshEvent;
import com.garsaza.watermark.constants.UrlConstants;
import com.garsaza.watermark.constants.WatermarkConstants;
import com.garsaza.watermark.dialog.ConfirmDialog;
import com.garsaza.watermark.dialog.vip.NewUserCouponDialog;
import com.garsaza.watermark.event.login.RefreshUserEvent;
import com.garsaza.watermark.http.httpBean.AvailableCouponBean;
import com.garsaza.watermark.http.httpBean.GoodsBean;
import com.garsaza.watermark.http.httpBody.CreatePayBody;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.manager.VipManager;
import com.garsaza.watermark.presenter.CouponPresenter;
import com.garsaza.watermark.presenter.VipPresenter;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.CountDownTime;
import com.garsaza.watermark.utils.EmptyLoadingUtils;
import com.garsaza.watermark.utils.ListUtils;
import com.garsaza.watermark.utils.LoadingUtilsV2;
import com.garsaza.watermark.utils.SharePreUtils;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.utils.UIUtil;
import com.garsaza.watermark.utils.Utils;
import com.garsaza.watermark.vip.adapter.GoodsAdapter;
import com.garsaza.watermark.widget.decoration.SpaceDividerItemDecoration;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Describe: 会员页
 */
public class VipActivity extends BaseMVPActivity<BaseView, VipPresenter> {
    private static final String TAG = "VipActivity";
    /**
     * Request codes handed to the presenters and echoed back to onSuccess and onFail, where they
     * pick the branch that handles each reply.
     */
    private static final int GET_GOODS = 1;
    private static final int GET_GRADE = 2;
    private static final int CHECK_PAY = 30;
    private static final int GET_COUPONAVAILABLE_List = 144;
    private static final int GET_COUPON_BY_CODE = 145;
    /**
     * Values of mPayType; the chosen one decides the channel string in goPay and the channel code
     * checkPay passes to queryPay.
     */
    private static final int PAY_TYPE_ALIPAY = 0;
    private static final int PAY_TYPE_WECHAT = 1;
    /**
     * Preference key holding whether the agreement box was ticked, so the choice persists between
     * visits.
     */
    private static final String AGREE_KEY = "agree_key";
    /**
     * Intent extra keys for the coupon id and the good id to preselect; initViews reads both with
     * -1 meaning absent.
     */
    private static final String INPUT_COUPON = "input_coupon";
    private static final String SELECT_ID = "select_id";
    /**
     * Request code for the full coupon list; its reply refills couponInfoList and then requests
     * goods.
     */
    public static final int GET_COUPON_LIST = 93;
    public static final String ROUTE_PATH_KEY = "route_path_key";
    /**
     * Message code the Alipay worker thread uses to hand its result map to mAliPayHandler on the
     * main thread.
     */
    public static final int SDK_PAY_FLAG = 101;


    /**
     * Chosen payment channel, Alipay by default; the two radio rows in onViewClicked switch it.
     */
    private int mPayType = PAY_TYPE_ALIPAY;

    /**
     * Request codes for createPay; the branch of onSuccess that receives the reply decides which
     * SDK to launch.
     */
    private final int PAY_GOOD_WECHAT = 128;
    private final int PAY_GOOD_ALIPAY = 129;

    private AvailableCouponBean currentCoupon;//当前订单使用的优惠券
    private AvailableCouponBean inputCoupon; //传进来的优惠券
    private final List<AvailableCouponBean> couponInfoList = new ArrayList<>();//可用的优惠券列表
    /**
     * Good id to preselect on the next goods load; -1 means none, and onSuccess resets it after
     * one use so later reloads fall back to the default rule.
     */
    private int inputID = -1;

    private GoodsAdapter goodsAdapter;
    /**
     * Captured when the activity is constructed; refreshVip replaces it after a VipRefreshEvent so
     * the VIP checks see the new level.
     */
    public User user = UserManager.getInstance().getUser();
    private CountDownTime discountCountDownTimer;

    //region init View
    private ComparisonView comparisonView;
    private RecyclerView contentRV;
    private View cancel;
    private View bottomLayout;
    private ImageView agreeIV;
    private TextView agreeTV;
    private View memberAgreementTV;
    private TextView payTV;

    private View discountView;
    private TextView tvDiscountDay;
    private TextView tvDiscountHour;
    private TextView tvDiscountMin;
    private TextView tvDiscountSec;
    private TextView tvDiscountSpace1;

    private View zhifubaoLL;
    private ImageView zhifubaoIV;
    private View weixinLL;
    private ImageView weixinIV;
    private CouponPresenter mCouponPresenter;

    /**
     * mLoadingDismissHandler holds the 3-second auto-dismiss of the loading dialog started in
     * goPay, which checkPay cancels; mLoadingHandler runs the delayed order query.
     */
    private final Handler mLoadingHandler = new Handler();
    private final Handler mLoadingDismissHandler = new Handler();
    private IWXAPI mIwxApi;
    private PayReq mPayRequest;
    private boolean agree;
    /**
     * Order id from the last createPay reply; queryPay does nothing while it is not positive.
     */
    private int mOrderId;
    /**
     * Default route path sent with each created order; an intent extra replaces it.
     */
    private String routePath = "我的-会员中心-会员页";

    private GoodsBean selectBean;
    /**
     * Face value of currentCoupon in yuan while prices are in fen, so it is multiplied by 100
     * before comparing; zero makes initPayView show the plain price.
     */
    private int amount = 0;

    /**
     * Looks up the views and routes each clickable one to onViewClicked, which switches on the
     * view id; initViews calls it first because every later step touches these fields.
     */
    private void bindView(Activity root) {
        comparisonView = root.findViewById(R.id.comparison_view);
        contentRV = root.findViewById(R.id.content_rv);
        cancel = root.findViewById(R.id.cancel);
        bottomLayout = root.findViewById(R.id.bottom_layout);
        agreeIV = root.findViewById(R.id.agree_iv);
        agreeTV = root.findViewById(R.id.agree_tv);
        memberAgreementTV = root.findViewById(R.id.member_agreement_tv);
        payTV = root.findViewById(R.id.pay_tv);
        zhifubaoLL = root.findViewById(R.id.zhifubao_ll);
        zhifubaoIV = root.findViewById(R.id.zhifubao_iv);
        weixinLL = root.findViewById(R.id.weixin_ll);
        weixinIV = root.findViewById(R.id.weixin_iv);

        discountView = root.findViewById(R.id.discount_con_timer_layout);
        tvDiscountDay = root.findViewById(R.id.tv_discount_day);
        tvDiscountHour = root.findViewById(R.id.tv_discount_hour);
        tvDiscountMin = root.findViewById(R.id.tv_discount_min);
        tvDiscountSec = root.findViewById(R.id.tv_discount_sec);
        tvDiscountSpace1 = root.findViewById(R.id.tv_discount_space1);

        cancel.setOnClickListener((v) -> onViewClicked(v));
        agreeIV.setOnClickListener((v) -> onViewClicked(v));
        agreeTV.setOnClickListener((v) -> onViewClicked(v));
        memberAgreementTV.setOnClickListener((v) -> onViewClicked(v));
        payTV.setOnClickListener((v) -> onViewClicked(v));
        zhifubaoLL.setOnClickListener((v) -> onViewClicked(v));
        weixinLL.setOnClickListener((v) -> onViewClicked(v));
    }
    //endregion

    //region methods about Vip Goods
    private void getVipGoods() {
        ((VipPresenter) super.presenter).getGoods(GET_GOODS, user.isVip());
    }

    /**
     * Only for a logged-in VIP, marks goods at or below the user's level invalid, so checkSelect
     * skips them and the item click listener ignores taps on them. Example: a level-2 VIP gets
     * level-1 and level-2 goods marked, while a level-3 good stays selectable.
     */
    private void checkEnable(List<GoodsBean> range) {
        // 判断是否是VIP
        if (!UserManager.getInstance().checkLogin() || !user.isVip()) {
            return;
        }
        // 是VIP
        for (GoodsBean bean : range) {
            if (bean.getVip_level() <= user.getVip_level()) {
                bean.setInvalid(true);
            }
        }
    }

    //endregion

    //region methods about pay
    private void goPay() {
        // Uses the route path from the intent or the default; the retry in toastSuccess passes its
        // own path instead.
        goPay(routePath);
    }

    /**
     * Restores the tick state from preferences so the icon and the agree flag match before any pay
     * click.
     */
    private void initAgreeView() {
        agree = SharePreUtils.getBoolean(AGREE_KEY, false);
        if (agree) {
            agreeIV.setImageResource(R.mipmap.icon_agree_select);
        } else {
            agreeIV.setImageResource(R.mipmap.icon_agree_normal);
        }
    }

    /**
     * Opens the screen; an empty route path leaves the default in place.
     */
    public static final void start(Activity activity, String routePath) {
        Intent intent = new Intent(activity, VipActivity.class);
        if (!TextUtils.isEmpty(routePath)) {
            intent.putExtra(ROUTE_PATH_KEY, routePath);
        }
        activity.startActivity(intent);
        AnimUtil.startActivity(activity);
    }

    /**
     * Also passes the coupon id, which initViews looks up through VipManager and which mateCoupon
     * then tries before any other coupon. The coupon must not be null since its id is read.
     */
    public static final void start(Activity activity, AvailableCouponBean acb, String routePath) {
        Intent intent = new Intent(activity, VipActivity.class);
        intent.putExtra(INPUT_COUPON, acb.getId());
        if (!TextUtils.isEmpty(routePath)) {
            intent.putExtra(ROUTE_PATH_KEY, routePath);
        }
        activity.startActivity(intent);
        AnimUtil.startActivity(activity);
    }

    /**
     * Like the coupon variant, but also names the good to preselect, overriding the coupon's first
     * product id.
     */
    public static final void start(Activity activity, AvailableCouponBean acb, int goodId, String routePath) {
        Intent intent = new Intent(activity, VipActivity.class);
        intent.putExtra(INPUT_COUPON, acb.getId());
        intent.putExtra(SELECT_ID, goodId);
        if (!TextUtils.isEmpty(routePath)) {
            intent.putExtra(ROUTE_PATH_KEY, routePath);
        }
        activity.startActivity(intent);
        AnimUtil.startActivity(activity);
    }

    /**
     * Registers the app id with the WeChat API; onSuccess overwrites WX_APP_ID with the server's
     * app id just before calling this, so the registered id matches the one in the payment
     * request.
     */
    private void initPaySetting() {
        mIwxApi = WXAPIFactory.createWXAPI(VipActivity.this, null);
        mIwxApi.registerApp(WatermarkConstants.WX_APP_ID);
    }

    /**
     * 将以分为单位的价格转换为元，整数时不带小数
     */
    private String getPrice(int price) {
        // Whole amounts drop the decimals. Example: 3000 gives "30", 1990 gives "19.90", 5 gives
        // "0.05".
        if (price % 100 == 0) {
            return String.valueOf(price / 100);
        }
        return String.format("%.2f", price / 100.0);
    }

    /**
     * Runs whenever a good becomes selected, from the adapter listener or when the countdown ends.
     * It re-matches the coupon, passes it to the adapter, restarts the countdown and rewrites the
     * pay button. Null hides the bottom bar, as happens when no good is valid.
     */
    private void initPayView(final GoodsBean goodsBean) {
        if (goodsBean == null) {
            this.runOnUiThread(() -> bottomLayout.setVisibility(View.GONE));
        } else {
            selectBean = goodsBean;
            Log.e("goods=", "selectGood: " + selectBean.getVip_duration());
            // Must come first: the following lines read the currentCoupon and amount it sets.
            mateCoupon();
            goodsAdapter.setCouponInfo(currentCoupon);
            refreshDiscountCountDown(currentCoupon);

            this.runOnUiThread(() -> {
                bottomLayout.setVisibility(View.VISIBLE);
                if (currentCoupon == null || amount == 0) {
                    payTV.setText("立即支付" + getPrice(selectBean.getSale_price()) + "元");
                } else {
                    Log.e("TAG", "convert: " + amount);
                    String price;
                    // The discounted price shows only when the coupon is smaller than the price.
                    // Example: price 2990 with a 5-yuan coupon gives 2990 > 500, so (2990 - 500) /
                    // 100.0 shows "24.90". A 30-yuan coupon on the same good fails the test, and
                    // the full "29.90" is shown.
                    if (goodsBean.getSale_price() > amount * 100) {
                        price = String.format("%.2f", (goodsBean.getSale_price() - amount * 100) / 100.0);
                    } else {
                        price = String.format("%.2f", goodsBean.getSale_price() / 100.0);
                    }
                    payTV.setText("券后仅需" + price + "元");
                }
            });
        }
    }

    /**
     * Each branch shows a loading dialog that closes itself after 3 seconds unless checkPay
     * removes that callback sooner. It then asks the server to create an order for selectBean with
     * the current coupon id, or an empty id when no coupon applies. The reply reaches onSuccess
     * under PAY_GOOD_WECHAT or PAY_GOOD_ALIPAY. WeChat is attempted only when its package is
     * installed.
     */
    private void goPay(final String routePath) {
        if (mPayType == PAY_TYPE_WECHAT) {
            if (Utils.checkApkExist(this, "com.tencent.mm")) {
                EmptyLoadingUtils.showEmptyDialog(this);
                mLoadingDismissHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EmptyLoadingUtils.dismissDialog();

                    }
                }, 3000);
                String couponId = "";
                if (currentCoupon != null) {
                    couponId = String.valueOf(currentCoupon.getId());
                }
                CreatePayBody body = new CreatePayBody("wechat", selectBean.getId(), routePath, couponId);

                ((VipPresenter) super.presenter).createPay(PAY_GOOD_WECHAT, body);
            } else {
                ToastUtil.showCustomTextCenter("请先安装微信客户端", 1000);
            }
        } else if (mPayType == PAY_TYPE_ALIPAY) {

            EmptyLoadingUtils.showEmptyDialog(this);
            mLoadingDismissHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EmptyLoadingUtils.dismissDialog();

                }
            }, 3000);

            String couponId = "";
            if (currentCoupon != null) {
                couponId = String.valueOf(currentCoupon.getId());
            }
            CreatePayBody body = new CreatePayBody("alipay", selectBean.getId(), routePath, couponId);
            ((VipPresenter) super.presenter).createPay(PAY_GOOD_ALIPAY, body);
        }
    }


    /**
     * 获取支付宝支付请求消息的Handler
     */
    private Handler mAliPayHandler = new Handler() {
        // Runs on the main thread after the worker thread in onSuccess finishes payV2. It turns
        // the result into a PayResultEvent, so Alipay and WeChat outcomes both reach checkPay the
        // same way.
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, String.valueOf(9000))) {
                    EventBus.getDefault().post(new PayResultEvent("success"));
                } else {
                    // An empty status is replaced with 7000 before Integer.valueOf, which would
                    // throw on an empty string.
                    if (TextUtils.isEmpty(resultStatus)) {
                        resultStatus = String.valueOf(7000);
                    }
                    EventBus.getDefault().post(new PayResultEvent("FAIL", Integer.valueOf(resultStatus)));
                }
            }
        }
    };
    //endregion

    //region methods about Coupon
    private void queryPay(int orderId, String payType, String platform) {
        // Asks the server for the order state with the code passed in (3000 after a successful SDK
        // result), the stored order id and the channel code. Nothing happens before an order
        // exists; the reply goes to the CHECK_PAY branch of onSuccess.
        if (mOrderId > 0) {
            ((VipPresenter) super.presenter).queryOrder(CHECK_PAY, orderId, mOrderId, payType);
        }
    }

    /**
     * Always hides the countdown and cancels the previous timer first, so switching goods never
     * leaves two timers running. It then starts a new timer if the coupon has time left; expiry is
     * in seconds. Example: an expiry 600 seconds from now gives lastTimeStamp 600, a ten-minute
     * countdown; a past expiry returns with the view hidden.
     */
    private void refreshDiscountCountDown(AvailableCouponBean goodsBean) {
        // 先初始化
        discountView.setVisibility(View.GONE);
        if (discountCountDownTimer != null) {
            discountCountDownTimer.cancel();
            discountCountDownTimer = null;
        }

        if (goodsBean == null) {
            return;
        }
        long lastTimeStamp = goodsBean.getExpire_time() - System.currentTimeMillis() / 1000;
        if (lastTimeStamp <= 0) {
            return;
        }

        discountCountDownTimer = new CountDownTime();
        discountCountDownTimer.start(lastTimeStamp, new CountDownTime.CountDownTimeListener() {
            @Override
            public void onTimeStart() {
                discountView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTimeStop() {
                // When the timer ends, the pay view is rebuilt on the next frame, so mateCoupon
                // re-evaluates the coupons for the same good.
                discountCountDownTimer = null;
                discountView.setVisibility(View.GONE);
                discountView.post(() -> initPayView(selectBean));
            }

            @Override
            public void onTimeChange(long leftSeconds, String dayStr, String hourStr, String minStr, String secStr) {
                // A zero day count hides the day field and its separator, leaving hours, minutes
                // and seconds.
                if ("0".contentEquals(dayStr)) {
                    tvDiscountDay.setVisibility(View.GONE);
                    tvDiscountSpace1.setVisibility(View.GONE);
                } else {
                    tvDiscountDay.setVisibility(View.VISIBLE);
                    tvDiscountSpace1.setVisibility(View.VISIBLE);
                    tvDiscountDay.setText(dayStr);
                }

                tvDiscountHour.setText(hourStr);
                tvDiscountMin.setText(minStr);
                tvDiscountSec.setText(secStr);
            }
        });
    }

    private void mateCoupon() {
        mateCoupon(selectBean);
    }

    /**
     * Sets currentCoupon and amount for the given good. An unused (status 0), time-valid input
     * coupon takes precedence and is the only one considered, even when it does not fit the good.
     * Otherwise the usable coupons that fit are collected and the largest face value wins.
     */
    private void mateCoupon(GoodsBean goodsBean) {
        currentCoupon = null;
        // With no usable input coupon and an empty list there is nothing to match; currentCoupon
        // stays null, which initPayView treats as no discount.
        if ((inputCoupon == null || !inputCoupon.timeValid()) && couponInfoList.isEmpty()) {
            return;
        }
        amount = 0;
        // 优先匹配输入的优惠券
        if (inputCoupon != null && inputCoupon.getStatus() == 0 && inputCoupon.timeValid()) {
            // A coupon without product ids fits any good priced above its minimum, scaled from
            // yuan to fen. Example: minimum 20 and price 2990 gives 2000 < 2990, a match; a price
            // of exactly 2000 does not match because the test is strict.
            if (inputCoupon.getProduct_ids().size() == 0) {
                if (inputCoupon.getMin_amount() * 100 < goodsBean.getSale_price()) {
                    currentCoupon = inputCoupon;
                    amount = inputCoupon.getAmount();
                }
            } else {
                for (int i = 0; i < inputCoupon.getProduct_ids().size(); i++) {
                    // Product ids are strings, so the good id is converted before comparing.
                    if (TextUtils.equals(inputCoupon.getProduct_ids().get(i), String.valueOf(goodsBean.getId()))) {
                        currentCoupon = inputCoupon;
                        amount = inputCoupon.getAmount();
                        break;
                    }
                }
            }
            // Returning here means the coupon list is ignored whenever a usable input coupon
            // exists, even when no match was found.
            return;
        }

        // 收集适用于该商品的优惠券
        List<AvailableCouponBean> appropriateCouponList = new ArrayList<>();
        for (int i = 0; i < couponInfoList.size(); i++) {
            AvailableCouponBean couponInfo = couponInfoList.get(i);
            if (couponInfo.getStatus() != 0 || !couponInfo.timeValid())
                continue;
            if (!couponInfo.getProduct_ids().isEmpty()) {
                for (int j = 0; j < couponInfo.getProduct_ids().size(); j++) {
                    if (TextUtils.equals(couponInfo.getProduct_ids().get(j), String.valueOf(goodsBean.getId()))) {
                        appropriateCouponList.add(couponInfoList.get(i));
                        break;
                    }
                }
            } else {
                if (couponInfo.getMin_amount() * 100 < goodsBean.getSale_price()) {
                    appropriateCouponList.add(couponInfoList.get(i));
                }
            }
        }

        // 找出适合的优惠券中面值最大的进行优惠
        for (AvailableCouponBean item : appropriateCouponList) {
            // Strict greater-than keeps the earliest of equal face values. Example: amounts 5, 10,
            // 10 select the first 10.
            if (item.getAmount() > amount) {
                amount = item.getAmount();
                currentCoupon = item;
            }
        }
    }

    /**
     * 根据id获取优惠券
     * @param id 优惠券id
     * @return 返回优惠券信息
     */
    private AvailableCouponBean getInputCoupon(int id) {
        return VipManager.getInstance().getGCouponById(id);
    }
    //endregion

    //region OnClick Listener
    void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.agree_iv:
            case R.id.agree_tv:
                // The toggle is saved at once, so the tick state carries over to the next visit.
                agree = !agree;
                if (agree) {
                    agreeIV.setImageResource(R.mipmap.icon_agree_select);
                } else {
                    agreeIV.setImageResource(R.mipmap.icon_agree_normal);
                }
                SharePreUtils.saveBoolean(AGREE_KEY, agree);
                break;
            case R.id.cancel:
                onBackPressed();
                break;
            case R.id.member_agreement_tv:
                WebActivity.getInstance(VipActivity.this, "用户协议", UrlConstants.USER_PROTOCOL);
                break;
            case R.id.pay_tv:
                // Without agreement a dialog is shown instead. Its confirm clicks the agree icon,
                // which sets agree to true and saves it, and then the pay button, which now passes
                // this check and reaches goPay. Reversing the two clicks would reopen the dialog.
                if (!agree) {
                    VipServiceAgreementDialog dialog = new VipServiceAgreementDialog(VipActivity.this);
                    dialog.setListener(new VipServiceAgreementDialog.DialogListener() {
                        @Override
                        public void onSure() {
                            agreeIV.performClick();
                            payTV.performClick();
                        }
                    });
                    new XPopup.Builder(VipActivity.this)
                            .moveUpToKeyboard(false)
                            .enableDrag(false)
                            .dismissOnTouchOutside(false)
                            .dismissOnBackPressed(false)
                            .isDestroyOnDismiss(true)
                            .hasShadowBg(true)
                            .asCustom(dialog)
                            .show();
                    return;
                }
                goPay();
                break;
            case R.id.zhifubao_ll:
                // Re-selecting the current method is ignored; otherwise the mode changes and the
                // radio icons swap.
                if (mPayType == PAY_TYPE_ALIPAY) {
                    break;
                }
                mPayType = PAY_TYPE_ALIPAY;
                zhifubaoIV.setImageResource(R.mipmap.icon_pay_status_select);
                weixinIV.setImageResource(R.mipmap.icon_pay_status_normal);
                break;
            case R.id.weixin_ll:
                if (mPayType == PAY_TYPE_WECHAT) {
                    break;
                }
                mPayType = PAY_TYPE_WECHAT;
                weixinIV.setImageResource(R.mipmap.icon_pay_status_select);
                zhifubaoIV.setImageResource(R.mipmap.icon_pay_status_normal);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A non-VIP leaving while a coupon applies gets one confirm dialog; hasQ makes the next
        // back press, and every later one, close directly.
        if (hasQ == true || currentCoupon == null || user.isVip()) {
            close();
        } else {
            hasQ = true;
            qBack();
        }
    }
    private boolean hasQ = false;
    private void qBack() {
        // Only the confirm button closes the screen; the back key and outside touches cannot
        // dismiss this dialog.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle("确定要离开吗？");
        dialog.setMessage("你还有未使用的优惠券！");
        dialog.setConfirm("残忍离开", ContextCompat.getColor(this, R.color.color_969696), new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                close();
            }
        });
        dialog.setCancel(getString(R.string.text_cancel), ContextCompat.getColor(this, R.color.color_fe7122));
        new XPopup.Builder(VipActivity.this)
                .moveUpToKeyboard(false)
                .enableDrag(false)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true)
                .hasShadowBg(true)
                .asCustom(dialog)
                .show();
    }

    /**
     * Unregisters from EventBus before finishing, so pay events arriving during exit are not
     * delivered to this activity.
     */
    private void close() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onBackPressed();
    }

    //endregion

    //region Base Implemented
    @Override
    public void detach() {
        // The coupon presenter is detached and cleared before the base detach handles the main
        // presenter.
        if (mCouponPresenter != null) {
            mCouponPresenter.detachView();
            mCouponPresenter = null;
        }
        super.detach();
    }

    @Override
    public final boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public final BasePresenter createPresenter() {
        // The only place mCouponPresenter is assigned; initViews and onSuccess call it without
        // null checks, so it has to exist by then.
        mCouponPresenter = new CouponPresenter(this);
        return new VipPresenter(this);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    public final void initListener() {
    }

    /**
     * Builds the goods list and its listeners, reads the intent extras and starts the request
     * chain with the available-coupon call. The grade request runs separately and fills
     * comparisonView.
     */
    @Override
    public final void initViews() {
        bindView(this);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentBar().statusBarDarkFont(false, 0.7f)
                .navigationBarEnable(false).init();
        goodsAdapter = new GoodsAdapter();
        contentRV.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        contentRV.addItemDecoration(new SpaceDividerItemDecoration(RecyclerView.HORIZONTAL, UIUtil.dip2px(this, 10), UIUtil.dip2px(this, 14), UIUtil.dip2px(this, 14)));
        contentRV.setAdapter(goodsAdapter);

        goodsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Taps on the selected item or on an invalid good are ignored; other taps move the
                // adapter's selection, and the selection listener below receives the chosen good.
                if (goodsAdapter.getPosition() == position) {
                    return;
                }

                GoodsBean goodsBean = (GoodsBean) goodsAdapter.getData().get(position);
                if (goodsBean.isInvalid()) {
                    return;
                }
                goodsAdapter.setPosition(position, false);
            }
        });

        goodsAdapter.setListener(new GoodsAdapter.SelectGoodsListener() {
            @Override
            public boolean selectGood(GoodsBean bean, int balance, boolean inital) {

                // Keeps selectBean in step with the adapter, then refreshes the coupon, countdown
                // and price.
                selectBean = bean;
                initPayView(selectBean);

                return true;
            }
        });

        initAgreeView();
        Intent intent = getIntent();
        if (intent.hasExtra(ROUTE_PATH_KEY)) {
            routePath = intent.getStringExtra(ROUTE_PATH_KEY);
        }
        inputID = intent.getIntExtra(SELECT_ID, -1);
        int id = intent.getIntExtra(INPUT_COUPON, -1);
        // Only positive coupon ids are looked up. When no good id was passed, the coupon's first
        // product id becomes the one to preselect, so a restricted coupon opens on a good it fits.
        if (id > 0) {
            inputCoupon = getInputCoupon(id);
            if (inputCoupon != null) {
                //如果没有指定id 取优惠券的第一个商品id
                if (inputID == -1 && !ListUtils.isEmpty(inputCoupon.getProduct_ids())) {
                    inputID = Integer.valueOf(inputCoupon.getProduct_ids().get(0));
                }
            }
        }

        if (inputCoupon != null) {
            // Hands the input coupon to the adapter before any coupon matching has run.
            goodsAdapter.setCouponInfo(inputCoupon);
        }
        // Starts the chain: this reply leads to a GET_COUPON_BY_CODE lookup per returned item, or
        // straight to GET_COUPON_LIST, whose reply requests GET_GOODS.
        mCouponPresenter.getCouponAvailableList(GET_COUPONAVAILABLE_List);
        ((VipPresenter) super.presenter).getGrade(GET_GRADE);
    }

    @Override
    public void onSuccess(int requestSate, Bean t) {
        // Dispatches each presenter reply by the code it was sent with; several branches issue the
        // next request, so the order of the loading chain is set here.
        switch (requestSate) {
            case GET_GOODS:
                List<GoodsBean> range = (List<GoodsBean>) t.getT();
                // Invalid flags must be set before selection so checkSelect skips those goods.
                checkEnable(range);
                int select = -1;
                // A preselect id from the intent is used once and then cleared.
                if (inputID > 0) {
                    select = checkSelect(range, inputID); // 根据ID 定位
                    inputID = -1;
                } else {
                    select = checkSelect(range); // 根据默认规则 定位
                }
                // The list is set before the position so the index refers to the new data; select
                // is -1 when every good is invalid.
                goodsAdapter.setList(range);
                goodsAdapter.setPosition(select, true);
                break;
            case GET_GRADE:
                EquityBean equityBean = (EquityBean) t.getT();
                comparisonView.setEquity(equityBean);
                break;
            case PAY_GOOD_WECHAT:
                VipPayBean vipPayBean = (VipPayBean) t.getT();
                // The order id is kept even when payInfo is missing, so a later order query still
                // has it.
                mOrderId = vipPayBean.getOrderID();
                VipPayBean.PayInfo payInfo = vipPayBean.getInfo();
                if (payInfo == null) {
                    return;
                }
                // The server's app id replaces the constant before registration, so the API
                // registers the same id the request carries.
                WatermarkConstants.WX_APP_ID = payInfo.getAppId();
                initPaySetting();
                mPayRequest = new PayReq();
                mPayRequest.appId = payInfo.getAppId();
                mPayRequest.partnerId = payInfo.getPartnerId();
                mPayRequest.prepayId = payInfo.getPrepayId();
                mPayRequest.packageValue = payInfo.getPackageValue();
                mPayRequest.nonceStr = payInfo.getNonceStr();
                mPayRequest.timeStamp = payInfo.getTimeStamp();
                mPayRequest.sign = payInfo.getSign();
                // Hands the request to WeChat; nothing here waits for the outcome, and the
                // subscribers below react to the events that follow.
                mIwxApi.sendReq(mPayRequest);
                break;
            case PAY_GOOD_ALIPAY:
                // payV2 blocks until the user finishes paying, so it runs on a new thread and
                // posts its result map to mAliPayHandler for the main thread.
                Runnable checkPayRunnable = new Runnable() {
                    @Override
                    public void run() {
                        VipPayBean vipPayBean = (VipPayBean) t.getT();
                        mOrderId = vipPayBean.getOrderID();
                        PayTask alipay = new PayTask(VipActivity.this);
                        Map<String, String> result = alipay.payV2(vipPayBean.info.getOrderStr(), true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mAliPayHandler.sendMessage(msg);
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(checkPayRunnable);
                payThread.start();
                break;
            case CHECK_PAY:
                // A successful order query shows the success dialog and broadcasts
                // RefreshUserEvent.
                toastSuccess(true);
                EventBus.getDefault().post(new RefreshUserEvent());
                break;
            case GET_COUPON_LIST:  //优惠券列表and指定商品
                // The list is replaced, not merged, so repeated replies do not duplicate coupons;
                // goods are then reloaded so selection and matching use the new coupons.
                couponInfoList.clear();
                List<AvailableCouponBean> couponInfos = (List<AvailableCouponBean>) t.getT();
                couponInfoList.addAll(couponInfos);
                ((VipPresenter) super.presenter).getGoods(GET_GOODS, user.isVip());
                break;
            case GET_COUPONAVAILABLE_List:
                List<AvailableCouponBean> availableCouponBeanList = (List<AvailableCouponBean>) t.getT();
                // Each returned item triggers its own by-event lookup, and every lookup reply
                // requests the coupon list, so N items lead to N coupon-list and N goods requests.
                if (!ListUtils.isEmpty(availableCouponBeanList)) {
                    Log.i(TAG, "availableCouponBeanList.size = " + availableCouponBeanList.size());
                    for (AvailableCouponBean a : availableCouponBeanList) {
                        Log.i(TAG, "a.getCode() = " + a.getEvent());
                        mCouponPresenter.getCouponByEvent(GET_COUPON_BY_CODE, a.getEvent());
                    }
                } else {
                    mCouponPresenter.getCouponList(GET_COUPON_LIST);
                }
                break;
            case GET_COUPON_BY_CODE:   //定向优惠券弹窗：新用户优惠券
                AvailableCouponBean a;
                a = (AvailableCouponBean) t.getT();
                Log.i(TAG, "GET_COUPON_BY_CODE 000");
                // The new-user popup shows only for a coupon flagged both to pop and as new, and
                // still time-valid.
                if (a != null && a.getIs_pop() == 1 && a.getIs_new() == 1 && a.timeValid()) {
                    Log.i(TAG, "GET_COUPON_BY_CODE 111");
                    NewUserCouponDialog dialog = new NewUserCouponDialog(this);
                    dialog.setInfo(a);
                    dialog.setUseCouponClick(new NewUserCouponDialog.UseCouponClick() {
                        @Override
                        public void useCoupon(int goodsId) {
                            // The chosen good is found by id among the loaded goods and selected;
                            // nothing happens for a non-positive id or before goods have loaded.
                            if (goodsId > 0) {
                                List<GoodsBean> mData = goodsAdapter.getData();
                                if (ListUtils.isEmpty(mData)) {
                                    return;
                                }
                                for (int i = 0; i < mData.size(); i++) {
                                    if (mData.get(i).getId() == goodsId) {
                                        goodsAdapter.setPosition(i, true);
                                        break;
                                    }
                                }
                            }
                        }
                    });
                    new XPopup.Builder(this)
                            .moveUpToKeyboard(false)
                            .enableDrag(false)
                            .dismissOnTouchOutside(false)
                            .dismissOnBackPressed(true)
                            .isDestroyOnDismiss(true)
                            .hasShadowBg(true)
                            .asCustom(dialog)
                            .show();

                }
                // Runs whether or not the popup showed, continuing the chain.
                mCouponPresenter.getCouponList(GET_COUPON_LIST);
                break;
            default:
                break;
        }
    }

    /**
     * 选择商品
     * @param goodsList 商品列表
     * @param goodId 当前商品id
     * @return 选中商品的位置，没有可选商品时为-1
     */
    private int checkSelect(List<GoodsBean> goodsList, int goodId) {
        // Returns the index of the valid good with the given id, otherwise the first valid good,
        // or -1, and sets selectBean to match. Example: ids 1 (invalid), 2, 3 with goodId 3: best
        // becomes 1 at id 2, then 2 at id 3. With goodId 9, best stays 1.
        int best = -1;
        for (int i = 0; i < goodsList.size(); i++) {
            GoodsBean curr = goodsList.get(i);
            if (curr.isInvalid()) {
                continue;
            }
            if (goodId == curr.getId()) {
                best = i;
                selectBean = curr;
                break;
            }
            if (best == -1) {
                best = i;
            }
        }
        if (best != -1) {
            selectBean = goodsList.get(best);
        }
        return best;
    }

    private int checkSelect(List<GoodsBean> goodsList) {
        // 优先保持之前选中的商品，否则选第一个可用商品
        int currId = selectBean != null ? selectBean.getId() : -1;
        int best = -1;
        selectBean = null;
        for (int i = 0; i < goodsList.size(); i++) {
            GoodsBean curr = goodsList.get(i);
            if (curr.isInvalid()) {
                continue;
            }
            if (currId == curr.getId()) {
                best = i;
                selectBean = curr;
                break;
            }
            if (best == -1) {
                best = i;
            }
        }
        if (best != -1) {
            selectBean = goodsList.get(best);
        }
        return best;
    }

    @Override
    public void onFail(int requestCode, String message) {
        // A failed coupon step still leads to loading goods, so the screen stays usable without
        // coupons; the message is toasted for every code, including unlisted ones.
        switch (requestCode) {
            case GET_COUPON_LIST:  //优惠券列表
                ((VipPresenter) super.presenter).getGoods(GET_GOODS, user.isVip());
                break;
            case GET_COUPONAVAILABLE_List:
                // Both calls run here, and a successful coupon-list reply requests goods once
                // more.
                mCouponPresenter.getCouponList(GET_COUPON_LIST);
                ((VipPresenter) super.presenter).getGoods(GET_GOODS, user.isVip());
                break;
            case GET_COUPON_BY_CODE:
                mCouponPresenter.getCouponList(GET_COUPON_LIST);
                ((VipPresenter) super.presenter).getGoods(GET_GOODS, user.isVip());
                break;
            default:
                break;
        }
        ToastUtil.showCustomTextCenter(message);
    }
    //endregion

    //region Handle Event Bus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payFail(PayFailEvent event) {
        // Both loading dialogs are closed before the result dialog opens.
        EmptyLoadingUtils.dismissDialog();
        LoadingUtilsV2.dismissDialog();
        toastSuccess(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkPay(PayResultEvent resultEvent) {
        // Clears the pending request and the 3-second auto-dismiss, swaps the loading dialog for a
        // LoadingUtilsV2 one, and queries the order after 30 ms. Channel codes are "3" for Alipay
        // and "2" for WeChat. On success the first argument is 3000; on failure it is the event's
        // error code.
        mPayRequest = null;
        mLoadingDismissHandler.removeCallbacksAndMessages(null);
        EmptyLoadingUtils.dismissDialog();
        LoadingUtilsV2.dismissDialog();
        LoadingUtilsV2.showDialog(this, false);
        mLoadingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = "success".equals(resultEvent.getType());
                if (isSuccess) {
                    // 第三方支付成功
                    if (mPayType == PAY_TYPE_ALIPAY) {  //支付宝
                        queryPay(3000, "3", "");

                    } else if (mPayType == PAY_TYPE_WECHAT) { //微信
                        queryPay(3000, "2", "");
                    }
                } else {
                    // 第三方支付失败
                    if (mPayType == PAY_TYPE_ALIPAY) {  //支付宝
                        queryPay(resultEvent.getError_code(), "3", "");

                    } else if (mPayType == PAY_TYPE_WECHAT) { //微信
                        queryPay(resultEvent.getError_code(), "2", "");
                    }
                }
            }
        }, 30);
    }

    // 刷新VIP信息 立即刷新当前购买VIP的等级
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshVip(VipRefreshEvent event) {
        // Reloads the user, then the goods, so checkEnable marks levels now owned; checkSelect
        // keeps the previous good if it is still valid.
        user = UserManager.getInstance().getUser();
        getVipGoods();
    }

    /**
     * 支付完成后弹出提示窗口
     */
    private void toastSuccess(final boolean success) {
        // A failure with a coupon applied shows a retry dialog that calls goPay with its own route
        // path; any other outcome shows the result dialog. Dismissing a success refetches the
        // coupon list, which also reloads goods.
        if (!success && currentCoupon != null) {
            PayFailDialog dialog = new PayFailDialog(this);
            dialog.setRetryListener(new PayFailDialog.RetryListener() {
                @Override
                public void onRetry() {
                    goPay("会员页面—挽留弹窗—支付");
                }
            });
            new XPopup.Builder(this)
                    .moveUpToKeyboard(false)
                    .enableDrag(false)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .isDestroyOnDismiss(true)
                    .hasShadowBg(true)
                    .asCustom(dialog)
                    .show();
        } else {
            PaySuccessDialog dialog = new PaySuccessDialog(this);
            dialog.setSuccess(success);
            new XPopup.Builder(this)
                    .moveUpToKeyboard(false)
                    .enableDrag(false)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .isDestroyOnDismiss(true)
                    .setPopupCallback(new SimpleCallback() {
                        @Override
                        public void onDismiss(BasePopupView popupView) {
                            if (success) {
                                // 成功才请求
                                mCouponPresenter.getCouponList(GET_COUPON_LIST);
                            }
                        }
                    })
                    .hasShadowBg(true)
                    .asCustom(dialog)
                    .show();
        }
    }
    //endregion

}
