/*
 * Shows a full-screen popup offering a new-user coupon. onCreate looks up the views, wires the
 * close and use buttons through DialogClickListener, fills in the text from the
 * AvailableCouponBean given to setInfo, then starts the entrance animations. setInfo has to be
 * called before the popup is created, because initInfo reads info without a null check. If the
 * coupon has an expiry, a countdown shows the remaining time and dismisses the dialog when it
 * ends. The use button passes the product id, looked up through VipManager, to the registered
 * UseCouponClick and then closes the dialog after a delay.
 */
package com.garsaza.watermark.dialog.vip;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garsaza.watermark.R;
import com.garsaza.watermark.http.httpBean.AvailableCouponBean;
import com.garsaza.watermark.http.httpBean.GoodsBean;
import com.garsaza.watermark.manager.VipManager;
import com.garsaza.watermark.utils.CountDownTime;
import com.garsaza.watermark.utils.FontTypeFaceUtils;
import com.garsaza.watermark.utils.ListUtils;
import com.lxj.xpopup.impl.FullScreenPopupView;

public class NewUserCouponDialog extends FullScreenPopupView {
    private AvailableCouponBean info;

    private TextView tvCouponTitle, tvCouponSaleName, tvTime;
    private TextView tvCouponPrice, tvSalePrice, tvOriginalPrice, tvCancel;
    private TextView tvGoUse;

    private View viewGoUseShadow;

    private View viewBg, viewVipBg, viewBottom;
    private ConstraintLayout viewCard;
    private ImageView ivCouponTitle;
    private ImageView ivCoin1, ivCoin2, ivCoin3;
    private CountDownTime mCountDownTime;
    private ValueAnimator pulseAnimator;
    /**
     * Set only when a matching GoodsBean is found; otherwise it stays 0 and 0 is what gets passed
     * to useCoupon.
     */
    private int goodID;

    public static interface UseCouponClick {
        public void useCoupon(int goodID);
    }

    private UseCouponClick useCouponClick;

    public void setUseCouponClick(UseCouponClick useCouponClick) {
        this.useCouponClick = useCouponClick;
    }

    private String title = "";

    /**
     * When true, initInfo shows the image title in place of the text title.
     */
    private boolean isBackPop = false;

    public void setInfo(AvailableCouponBean info) {
        this.info = info;
    }

    public NewUserCouponDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_new_user_coupon;
    }

    @Override
    public final void onCreate() {
        tvTime = findViewById(R.id.tv_time);
        tvCouponTitle = findViewById(R.id.tv_coupon_title);
        ivCouponTitle = findViewById(R.id.iv_coupon_title);
        tvCouponSaleName = findViewById(R.id.tv_sale_name);
        tvCouponPrice = findViewById(R.id.tv_price);
        tvSalePrice = findViewById(R.id.tv_price_on_sale);
        tvOriginalPrice = findViewById(R.id.tv_price_original);
        viewBg = findViewById(R.id.viewBg);
        viewVipBg = findViewById(R.id.viewVipBg);
        viewCard = findViewById(R.id.viewCard);
        viewBottom = findViewById(R.id.viewbottom);
        tvGoUse = findViewById(R.id.tv_go_buy);
        viewGoUseShadow = findViewById(R.id.view_go_buy_shadow);
        ivCoin1 = findViewById(R.id.iv_coin1);
        ivCoin2 = findViewById(R.id.iv_coin2);
        ivCoin3 = findViewById(R.id.iv_coin3);
        tvCancel = findViewById(R.id.close);
        // setFlags replaces the paint's whole flag set with this one value, here underline for the
        // close label and strike-through for the original price.
        tvCancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Action 0 routes to cancel and action 1 routes to use.
        tvCancel.setOnClickListener(new DialogClickListener(this, 0));
        tvGoUse.setOnClickListener(new DialogClickListener(this, 1));

        Typeface priceFont = FontTypeFaceUtils.getFontType("font/ShuHei-Bold.ttf");
        tvGoUse.setTypeface(priceFont);
        // Both steps need the views found above: initInfo fills them in, then startAnimation hides
        // them and animates them in.
        initInfo();
        startAnimation();

    }

    private void initInfo() {
        // Concatenating with "" turns the amount into text whatever its numeric type.
        tvCouponPrice.setText("" + info.getAmount());
        tvCouponSaleName.setText(info.getDescription());
        tvCouponTitle.setText(info.getTitle());
        if (isBackPop) {
            tvCouponTitle.setVisibility(View.INVISIBLE);
            ivCouponTitle.setVisibility(View.VISIBLE);
        } else {
            tvCouponTitle.setVisibility(View.VISIBLE);
            ivCouponTitle.setVisibility(View.INVISIBLE);
        }
        // expire_time is compared with the current time in seconds, so time is the number of
        // seconds left. For example, an expiry of 5000 at a current time of 3200 gives 1800. A
        // value of 0 or less means there is no expiry.
        if (info.getExpire_time() > 0) {
            long time = info.getExpire_time() - System.currentTimeMillis() / 1000;
            mCountDownTime = new CountDownTime();
            mCountDownTime.start(time, new CountDownTime.CountDownTimeListener() {
                @Override
                public void onTimeChange(long time, String stringDay, String stringHour, String stringMinute, String stringSecond) {
                    // Only hours, minutes and seconds are shown, followed by a suffix meaning
                    // "until it expires"; the day part is ignored.
                    tvTime.setText(String.format("%s:%s:%s后失效", stringHour, stringMinute, stringSecond));
                }

                @Override
                public void onTimeStart() {
                    if (tvTime != null) {
                        tvTime.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onTimeStop() {
                    // The reference is cleared before dismissing, so onDestroy has no finished
                    // timer left to cancel.
                    mCountDownTime = null;
                    dismiss();
                }
            });
        } else {
            tvTime.setVisibility(GONE);
        }

        // The product comes from the coupon's first product id when that list is not empty;
        // otherwise it is looked up by the coupon's minimum amount.
        GoodsBean bean = null;
        if (!ListUtils.isEmpty(info.getProduct_ids())) {
            bean = VipManager.getInstance().getGoodsBeanById(info.getProduct_ids().get(0));
        } else {
            bean = VipManager.getInstance().getGoodsBeanByMinAmount(info.getMin_amount());
        }
        // Shown as the original price when no product is found, in which case the sale price text
        // is also left unchanged.
        String originalPrice = "280";
        if (bean != null) {
            goodID = bean.getId();
            // sale_price is treated as hundredths: it is divided by 100 and the coupon amount is
            // subtracted to give the price after the discount.
            tvSalePrice.setText("¥" + (bean.getSale_price() / 100 - info.getAmount()));
            if (bean.getSale_price() % 100 == 0) {
                originalPrice = String.valueOf(bean.getSale_price() / 100);
            } else {
                // Prices that are not whole units are shown with two decimals; 2990 becomes
                // "29.90". %.2f uses the default locale, so the decimal separator follows the
                // device setting.
                originalPrice = String.format("%.2f", bean.getSale_price() / (double) 100);
            }
        }
        tvOriginalPrice.setText("原价¥" + originalPrice);
    }


    private void onCancelClicked(View view) {
        dismiss();
    }


    /**
     * The callback runs first, then the dialog dismisses itself after 500 ms.
     */
    private void onUseClicked(View view) {
        if (useCouponClick != null) {
            useCouponClick.useCoupon(goodID);
        }
        delayDismiss(500);
    }

    /**
     * Static bridges that let DialogClickListener reach the private handlers through the dialog it
     * holds.
     */
    public static void handleUseClick(NewUserCouponDialog dialog, View view) {
        dialog.onUseClicked(view);
    }

    public static void handleCancelClick(NewUserCouponDialog dialog, View view) {
        dialog.onCancelClicked(view);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pulse animator repeats forever, so it has to be cancelled here. The coin and
        // entrance animators are finite and are not kept.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        if (mCountDownTime != null) {
            mCountDownTime.cancel();
        }
        mCountDownTime = null;
    }


    private void translateCardUp() {
        // Lifts the card by one seventh of its height over 300 ms; a 700 px card moves up 100 px.
        viewCard.animate().translationY(-viewCard.getHeight() / 7f)
                .setInterpolator(new LinearInterpolator()).setDuration(300)
                .start();
    }

    private void startAnimation() {
        // Every animated view starts at scale 0 and alpha 0, so nothing appears at full size
        // before its animator's first frame.
        viewBg.setScaleX(0f);
        viewBg.setScaleY(0f);
        viewVipBg.setScaleX(0f);
        viewVipBg.setScaleY(0f);
        viewCard.setScaleX(0f);
        viewCard.setScaleY(0f);
        viewBottom.setScaleX(0f);
        viewBottom.setScaleY(0f);
        tvGoUse.setScaleX(0f);
        tvGoUse.setScaleY(0f);
        viewGoUseShadow.setScaleX(0f);
        viewGoUseShadow.setScaleY(0f);
        ivCoin1.setScaleX(0f);
        ivCoin1.setScaleY(0f);
        ivCoin2.setScaleX(0f);
        ivCoin2.setScaleY(0f);
        ivCoin3.setScaleX(0f);
        ivCoin3.setScaleY(0f);

        //从transparent 到alpha
        viewBg.setAlpha(0f);
        viewVipBg.setAlpha(0f);
        viewCard.setAlpha(0f);
        viewBottom.setAlpha(0f);
        tvGoUse.setAlpha(0f);
        viewGoUseShadow.setAlpha(0f);
        ivCoin1.setAlpha(0f);
        ivCoin2.setAlpha(0f);
        ivCoin3.setAlpha(0f);
        // Resets any earlier lift so translateCardUp always starts from the card's resting place.
        viewCard.setTranslationY(0);

        // Pulses between 0.9, 1 and 0.9 every 800 ms. From its first frame it writes the scale of
        // the use button and its shadow; the entrance animator below does not scale the shadow, so
        // the shadow's size comes only from here.
        ValueAnimator animator = ValueAnimator.ofFloat(0.9f, 1f, 0.9f);
        animator.setDuration(800);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                tvGoUse.setScaleX((Float) (animation.getAnimatedValue()));
                tvGoUse.setScaleY((Float) (animation.getAnimatedValue()));
                viewGoUseShadow.setScaleX((Float) (animation.getAnimatedValue()));
                viewGoUseShadow.setScaleY((Float) (animation.getAnimatedValue()));
            }
        });
        animator.start();
        pulseAnimator = animator;

        // The first coin fades and grows in over 500 ms after an 800 ms delay, so it appears
        // between 800 and 1300 ms, after the main entrance has finished.
        ValueAnimator coinAnimator = ValueAnimator.ofFloat(0f, 1f);
        coinAnimator.setDuration(500);
        coinAnimator.setInterpolator(new LinearInterpolator());
        coinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                ivCoin1.setAlpha(value);
                ivCoin1.setScaleX(value);
                ivCoin1.setScaleY(value);
            }
        });
        coinAnimator.setStartDelay(800);
        coinAnimator.start();

        // Main entrance: alpha and scale rise linearly from 0 to 1 over 500 ms for the
        // backgrounds, card, bottom, button and the second and third coins. The shadow gets only
        // its alpha from this animator.
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.setDuration(500);
        va.setInterpolator(new LinearInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                viewBg.setAlpha(value);
                viewVipBg.setAlpha(value);
                viewCard.setAlpha(value);
                viewBottom.setAlpha(value);
                tvGoUse.setAlpha(value);
                viewGoUseShadow.setAlpha(value);
                ivCoin2.setAlpha(value);
                ivCoin3.setAlpha(value);

                viewBg.setScaleX(value);
                viewBg.setScaleY(value);
                viewVipBg.setScaleX(value);
                viewVipBg.setScaleY(value);
                viewCard.setScaleX(value);
                viewCard.setScaleY(value);
                viewBottom.setScaleX(value);
                viewBottom.setScaleY(value);
                tvGoUse.setScaleX(value);
                tvGoUse.setScaleY(value);
                ivCoin2.setScaleX(value);
                ivCoin2.setScaleY(value);
                ivCoin3.setScaleX(value);
                ivCoin3.setScaleY(value);
            }
        });
        va.start();

        // Posted on the card view with a 500 ms delay, which matches the entrance length, so the
        // card lifts once it has grown to full size.
        viewCard.postDelayed(() -> {
            translateCardUp();
        }, 500);
    }
}
