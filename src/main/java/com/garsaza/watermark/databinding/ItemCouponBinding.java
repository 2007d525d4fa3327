/*
 * Binds the item_coupon layout, whose root is a ConstraintLayout, to nine final fields. These are
 * five TextViews, an ImageView, a LinearLayoutCompat, and a plain View called line. inflate builds
 * the tree and calls bind. bind looks up each id, throws on the first one missing, and otherwise
 * passes all nine views to the private constructor.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

public final class ItemCouponBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bgTop;

  @NonNull
  public final ImageView couponStatus;

  @NonNull
  public final TextView goUse;

  @NonNull
  public final LinearLayoutCompat layout;

  /**
   * Typed as plain View, so the lookup accepts whatever widget carries this id, but callers get
   * only View methods.
   */
  @NonNull
  public final View line;

  @NonNull
  public final TextView priceNum;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvUse;

  private ItemCouponBinding(@NonNull ConstraintLayout rootView, @NonNull TextView bgTop,
      @NonNull ImageView couponStatus, @NonNull TextView goUse,
      @NonNull LinearLayoutCompat layout, @NonNull View line, @NonNull TextView priceNum,
      @NonNull TextView time, @NonNull TextView title, @NonNull TextView tvUse) {
    this.rootView = rootView;
    this.bgTop = bgTop;
    this.couponStatus = couponStatus;
    this.goUse = goUse;
    this.layout = layout;
    this.line = line;
    this.priceNum = priceNum;
    this.time = time;
    this.title = title;
    this.tvUse = tvUse;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCouponBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with a null parent and no attaching; the root keeps no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand below, not by the inflater. A null parent with
    // attachToParent true throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCouponBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.bg_top;
      TextView bgTop = ViewBindings.findChildViewById(rootView, id);
      if (bgTop == null) {
        break missingId;
      }

      id = R.id.coupon_status;
      ImageView couponStatus = ViewBindings.findChildViewById(rootView, id);
      if (couponStatus == null) {
        break missingId;
      }

      id = R.id.go_use;
      TextView goUse = ViewBindings.findChildViewById(rootView, id);
      if (goUse == null) {
        break missingId;
      }

      // layout, line, time and title are short, generic id names. The lookup searches only the
      // views under this root, so a view with the same id elsewhere on the screen is not picked
      // up.
      id = R.id.layout;
      LinearLayoutCompat layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.price_num;
      TextView priceNum = ViewBindings.findChildViewById(rootView, id);
      if (priceNum == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_use;
      TextView tvUse = ViewBindings.findChildViewById(rootView, id);
      if (tvUse == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException even though
      // every child was found.
      return new ItemCouponBinding((ConstraintLayout) rootView, bgTop, couponStatus, goUse, layout,
          line, priceNum, time, title, tvUse);
    }
    // id was set just before the failing lookup, so the message names the first missing view in
    // lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
