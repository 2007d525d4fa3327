/*
 * Binds the new-user coupon dialog layout, exposing twenty-five child views beneath a
 * ConstraintLayout root: image views, text views, a Lottie animation view, layouts and plain
 * views. inflate creates the tree and optionally adds it to a parent before passing the root to
 * bind. bind resolves each child by id in declaration order and builds the binding only when every
 * lookup succeeds. Otherwise, it throws with the resource name of the first id that was not found.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.garsaza.watermark.R;

/**
 * A view binding for the <code>dialog_new_user_coupon.xml</code> layout file.
 */
public final class DialogNewUserCouponBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; it is the same view passed to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView animGetBtn;

  /**
   * close is declared as TextView in this binding, so callers get text APIs on it, not ImageView
   * ones.
   */
  @NonNull
  public final TextView close;

  @NonNull
  public final ImageView ivCoin1;

  @NonNull
  public final ImageView ivCoin2;

  @NonNull
  public final ImageView ivCoin3;

  @NonNull
  public final ImageView ivCouponTitle;

  @NonNull
  public final ImageView ivMoney1;

  @NonNull
  public final ImageView ivMoney2;

  @NonNull
  public final ImageView ivMoney3;

  /**
   * ivOk is typed as LottieAnimationView, so Lottie playback methods are available on it without a
   * cast.
   */
  @NonNull
  public final LottieAnimationView ivOk;

  @NonNull
  public final LinearLayout linPrice;

  @NonNull
  public final TextView tvCouponTitle;

  @NonNull
  public final TextView tvGoBuy;

  /**
   * tvPrice and tvPriceUnit are AppCompatTextView while the other text fields are plain TextView;
   * the declared type decides which methods callers can use without a cast.
   */
  @NonNull
  public final AppCompatTextView tvPrice;

  @NonNull
  public final TextView tvPriceOnSale;

  @NonNull
  public final TextView tvPriceOriginal;

  @NonNull
  public final AppCompatTextView tvPriceUnit;

  @NonNull
  public final TextView tvSaleName;

  @NonNull
  public final TextView tvTime;

  /**
   * viewBg, viewVipBg and viewbottom are typed only as View, so any widget type in the layout
   * satisfies their lookups.
   */
  @NonNull
  public final View viewBg;

  /**
   * viewCard is a ConstraintLayout nested inside the root ConstraintLayout, and unlike the root it
   * is found by id.
   */
  @NonNull
  public final ConstraintLayout viewCard;

  @NonNull
  public final LinearLayout viewDiscount;

  @NonNull
  public final ImageView viewGoBuyShadow;

  @NonNull
  public final View viewVipBg;

  @NonNull
  public final View viewbottom;

  /**
   * Private, so bind is the only way to create a binding, which guarantees every field was found;
   * it stores the references without further checks.
   */
  private DialogNewUserCouponBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView animGetBtn, @NonNull TextView close, @NonNull ImageView ivCoin1,
      @NonNull ImageView ivCoin2, @NonNull ImageView ivCoin3, @NonNull ImageView ivCouponTitle,
      @NonNull ImageView ivMoney1, @NonNull ImageView ivMoney2, @NonNull ImageView ivMoney3,
      @NonNull LottieAnimationView ivOk, @NonNull LinearLayout linPrice,
      @NonNull TextView tvCouponTitle, @NonNull TextView tvGoBuy,
      @NonNull AppCompatTextView tvPrice, @NonNull TextView tvPriceOnSale,
      @NonNull TextView tvPriceOriginal, @NonNull AppCompatTextView tvPriceUnit,
      @NonNull TextView tvSaleName, @NonNull TextView tvTime, @NonNull View viewBg,
      @NonNull ConstraintLayout viewCard, @NonNull LinearLayout viewDiscount,
      @NonNull ImageView viewGoBuyShadow, @NonNull View viewVipBg, @NonNull View viewbottom) {
    this.rootView = rootView;
    this.animGetBtn = animGetBtn;
    this.close = close;
    this.ivCoin1 = ivCoin1;
    this.ivCoin2 = ivCoin2;
    this.ivCoin3 = ivCoin3;
    this.ivCouponTitle = ivCouponTitle;
    this.ivMoney1 = ivMoney1;
    this.ivMoney2 = ivMoney2;
    this.ivMoney3 = ivMoney3;
    this.ivOk = ivOk;
    this.linPrice = linPrice;
    this.tvCouponTitle = tvCouponTitle;
    this.tvGoBuy = tvGoBuy;
    this.tvPrice = tvPrice;
    this.tvPriceOnSale = tvPriceOnSale;
    this.tvPriceOriginal = tvPriceOriginal;
    this.tvPriceUnit = tvPriceUnit;
    this.tvSaleName = tvSaleName;
    this.tvTime = tvTime;
    this.viewBg = viewBg;
    this.viewCard = viewCard;
    this.viewDiscount = viewDiscount;
    this.viewGoBuyShadow = viewGoBuyShadow;
    this.viewVipBg = viewVipBg;
    this.viewbottom = viewbottom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewUserCouponBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewUserCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. When attachToParent is true, the root is added by addView
    // below, which throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.dialog_new_user_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewUserCouponBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    // Each step first stores the id it is about to look up, so on a break the shared id variable
    // names exactly the view that was missing.
    missingId: {
      id = R.id.anim_get_btn;
      ImageView animGetBtn = ViewBindings.findChildViewById(rootView, id);
      if (animGetBtn == null) {
        break missingId;
      }

      id = R.id.close;
      TextView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.iv_coin1;
      ImageView ivCoin1 = ViewBindings.findChildViewById(rootView, id);
      if (ivCoin1 == null) {
        break missingId;
      }

      id = R.id.iv_coin2;
      ImageView ivCoin2 = ViewBindings.findChildViewById(rootView, id);
      if (ivCoin2 == null) {
        break missingId;
      }

      id = R.id.iv_coin3;
      ImageView ivCoin3 = ViewBindings.findChildViewById(rootView, id);
      if (ivCoin3 == null) {
        break missingId;
      }

      id = R.id.iv_coupon_title;
      ImageView ivCouponTitle = ViewBindings.findChildViewById(rootView, id);
      if (ivCouponTitle == null) {
        break missingId;
      }

      id = R.id.iv_money1;
      ImageView ivMoney1 = ViewBindings.findChildViewById(rootView, id);
      if (ivMoney1 == null) {
        break missingId;
      }

      id = R.id.iv_money2;
      ImageView ivMoney2 = ViewBindings.findChildViewById(rootView, id);
      if (ivMoney2 == null) {
        break missingId;
      }

      id = R.id.iv_money3;
      ImageView ivMoney3 = ViewBindings.findChildViewById(rootView, id);
      if (ivMoney3 == null) {
        break missingId;
      }

      id = R.id.iv_ok;
      // findChildViewById is generic, so the requested type is checked only by the cast on
      // assignment; a wrong widget type in the layout gives ClassCastException here, not the
      // missing-view message.
      LottieAnimationView ivOk = ViewBindings.findChildViewById(rootView, id);
      if (ivOk == null) {
        break missingId;
      }

      id = R.id.lin_price;
      LinearLayout linPrice = ViewBindings.findChildViewById(rootView, id);
      if (linPrice == null) {
        break missingId;
      }

      id = R.id.tv_coupon_title;
      TextView tvCouponTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCouponTitle == null) {
        break missingId;
      }

      id = R.id.tv_go_buy;
      TextView tvGoBuy = ViewBindings.findChildViewById(rootView, id);
      if (tvGoBuy == null) {
        break missingId;
      }

      id = R.id.tv_price;
      AppCompatTextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_price_on_sale;
      TextView tvPriceOnSale = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceOnSale == null) {
        break missingId;
      }

      id = R.id.tv_price_original;
      TextView tvPriceOriginal = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceOriginal == null) {
        break missingId;
      }

      id = R.id.tv_price_unit;
      AppCompatTextView tvPriceUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceUnit == null) {
        break missingId;
      }

      id = R.id.tv_sale_name;
      TextView tvSaleName = ViewBindings.findChildViewById(rootView, id);
      if (tvSaleName == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // Ids such as viewBg and viewCard are camelCase in the layout while most here are
      // snake_case; the R.id names must match the XML exactly.
      id = R.id.viewBg;
      View viewBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBg == null) {
        break missingId;
      }

      id = R.id.viewCard;
      ConstraintLayout viewCard = ViewBindings.findChildViewById(rootView, id);
      if (viewCard == null) {
        break missingId;
      }

      id = R.id.view_discount;
      LinearLayout viewDiscount = ViewBindings.findChildViewById(rootView, id);
      if (viewDiscount == null) {
        break missingId;
      }

      id = R.id.view_go_buy_shadow;
      ImageView viewGoBuyShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewGoBuyShadow == null) {
        break missingId;
      }

      id = R.id.viewVipBg;
      View viewVipBg = ViewBindings.findChildViewById(rootView, id);
      if (viewVipBg == null) {
        break missingId;
      }

      // viewbottom is the last lookup; reaching the return below means all twenty-five children
      // were found.
      id = R.id.viewbottom;
      View viewbottom = ViewBindings.findChildViewById(rootView, id);
      if (viewbottom == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order, and the root cast throws
      // ClassCastException if the layout root is not a ConstraintLayout.
      return new DialogNewUserCouponBinding((ConstraintLayout) rootView, animGetBtn, close, ivCoin1,
          ivCoin2, ivCoin3, ivCouponTitle, ivMoney1, ivMoney2, ivMoney3, ivOk, linPrice,
          tvCouponTitle, tvGoBuy, tvPrice, tvPriceOnSale, tvPriceOriginal, tvPriceUnit, tvSaleName,
          tvTime, viewBg, viewCard, viewDiscount, viewGoBuyShadow, viewVipBg, viewbottom);
    }
    // Example: if iv_money2 is absent, the lookups for anim_get_btn through iv_money1 succeed, id
    // is set to iv_money2, and the null result breaks out. The exception then names iv_money2, and
    // later views are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
