/*
 * Binds the views of the activity_coupon layout to typed final fields. inflate creates the layout
 * and passes the root to bind, or a caller can bind an existing view. bind resolves seven child
 * IDs in a fixed order, stops at the first one that is not found and throws a NullPointerException
 * naming it. Otherwise it builds the holder, with the root cast to ConstraintLayout.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

public final class ActivityCouponBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final LinearLayout headLayout;

  /**
   * Declared as a plain View, so whatever widget class carries this ID in the layout binds without
   * a cast.
   */
  @NonNull
  public final View lineLayout;

  @NonNull
  public final TextView noCouponTv;

  @NonNull
  public final TextView outCoupon;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout vipTitle;

  /**
   * Private: only bind creates instances, after checking every view for null.
   */
  private ActivityCouponBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView close,
      @NonNull LinearLayout headLayout, @NonNull View lineLayout, @NonNull TextView noCouponTv,
      @NonNull TextView outCoupon, @NonNull RecyclerView recyclerView,
      @NonNull RelativeLayout vipTitle) {
    this.rootView = rootView;
    this.close = close;
    this.headLayout = headLayout;
    this.lineLayout = lineLayout;
    this.noCouponTv = noCouponTv;
    this.outCoupon = outCoupon;
    this.recyclerView = recyclerView;
    this.vipTitle = vipTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCouponBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is neither attached nor given layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and attaches by hand below. A true attachToParent needs a
    // non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.activity_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCouponBinding bind(@NonNull View rootView) {
    // Keeps the ID of the current lookup so that the failure message after the block names the
    // missing view.
    int id;
    missingId: {
      // Lookups run in a fixed order, so if both close and vip_title were missing, only close
      // would be reported.
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.head_layout;
      LinearLayout headLayout = ViewBindings.findChildViewById(rootView, id);
      if (headLayout == null) {
        break missingId;
      }

      id = R.id.line_layout;
      View lineLayout = ViewBindings.findChildViewById(rootView, id);
      if (lineLayout == null) {
        break missingId;
      }

      id = R.id.no_coupon_tv;
      TextView noCouponTv = ViewBindings.findChildViewById(rootView, id);
      if (noCouponTv == null) {
        break missingId;
      }

      id = R.id.out_coupon;
      TextView outCoupon = ViewBindings.findChildViewById(rootView, id);
      if (outCoupon == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.vip_title;
      RelativeLayout vipTitle = ViewBindings.findChildViewById(rootView, id);
      if (vipTitle == null) {
        break missingId;
      }

      // The root cast throws a ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActivityCouponBinding((ConstraintLayout) rootView, close, headLayout, lineLayout,
          noCouponTv, outCoupon, recyclerView, vipTitle);
    }
    // getResourceName turns the int ID into a readable name such as one ending in id/no_coupon_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
