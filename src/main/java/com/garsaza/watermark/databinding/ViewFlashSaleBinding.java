/*
 * Binds the view_flash_sale layout, a ConstraintLayout root with three TextViews, to typed fields.
 * The inflate overloads and a direct bind call all end in bind, which resolves the text views by
 * id and fails naming the first one missing. flashSaleLayout is not found by a child lookup; it is
 * the root itself, so it and getRoot return the same object.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

public final class ViewFlashSaleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same instance as rootView (see bind).
   */
  @NonNull
  public final ConstraintLayout flashSaleLayout;

  @NonNull
  public final TextView priceHeadTv;

  @NonNull
  public final TextView priceTv;

  @NonNull
  public final TextView timeDowncountTv;

  private ViewFlashSaleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout flashSaleLayout, @NonNull TextView priceHeadTv,
      @NonNull TextView priceTv, @NonNull TextView timeDowncountTv) {
    this.rootView = rootView;
    this.flashSaleLayout = flashSaleLayout;
    this.priceHeadTv = priceHeadTv;
    this.priceTv = priceTv;
    this.timeDowncountTv = timeDowncountTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFlashSaleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFlashSaleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the binding wraps the layout's root; addView below attaches it
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.view_flash_sale, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFlashSaleBinding bind(@NonNull View rootView) {
    // Only the three text views set id, so the view named in the exception is the first one not
    // found, in the order price_head_tv, price_tv, time_downcount_tv.
    int id;
    missingId: {
      // Taken from the root by a cast rather than an id search, so it can never be the missing
      // view; a root that is not a ConstraintLayout throws ClassCastException here, before any
      // text view is searched.
      ConstraintLayout flashSaleLayout = (ConstraintLayout) rootView;

      id = R.id.price_head_tv;
      TextView priceHeadTv = ViewBindings.findChildViewById(rootView, id);
      if (priceHeadTv == null) {
        break missingId;
      }

      id = R.id.price_tv;
      TextView priceTv = ViewBindings.findChildViewById(rootView, id);
      if (priceTv == null) {
        break missingId;
      }

      id = R.id.time_downcount_tv;
      TextView timeDowncountTv = ViewBindings.findChildViewById(rootView, id);
      if (timeDowncountTv == null) {
        break missingId;
      }

      return new ViewFlashSaleBinding((ConstraintLayout) rootView, flashSaleLayout, priceHeadTv,
          priceTv, timeDowncountTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
