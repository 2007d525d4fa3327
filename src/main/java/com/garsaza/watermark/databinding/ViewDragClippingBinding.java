/*
 * Binds the view_drag_clipping layout, a LinearLayout root whose seven bound children are two
 * plain Views, two ImageViews, two LinearLayouts and a RelativeLayout. The inflate overloads
 * inflate detached, optionally add the root to a parent, and hand it to bind, so both entry paths
 * share one validation. bind throws a NullPointerException naming the first child it cannot find,
 * so callers never see a partly filled binding.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

public final class ViewDragClippingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed only as View, so callers get the base View API and no narrower type is checked.
   */
  @NonNull
  public final View bottom;

  @NonNull
  public final ImageView clippingLeftTouch;

  @NonNull
  public final LinearLayout clippingLeftView;

  @NonNull
  public final ImageView clippingRightTouch;

  @NonNull
  public final LinearLayout clippingRightView;

  @NonNull
  public final RelativeLayout selectShow;

  @NonNull
  public final View top;

  private ViewDragClippingBinding(@NonNull LinearLayout rootView, @NonNull View bottom,
      @NonNull ImageView clippingLeftTouch, @NonNull LinearLayout clippingLeftView,
      @NonNull ImageView clippingRightTouch, @NonNull LinearLayout clippingRightView,
      @NonNull RelativeLayout selectShow, @NonNull View top) {
    this.rootView = rootView;
    this.bottom = bottom;
    this.clippingLeftTouch = clippingLeftTouch;
    this.clippingLeftView = clippingLeftView;
    this.clippingRightTouch = clippingRightTouch;
    this.clippingRightView = clippingRightView;
    this.selectShow = selectShow;
    this.top = top;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDragClippingBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no parent, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDragClippingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; the addView below does that only on request, so the
    // binding always wraps the layout's own root.
    View root = inflater.inflate(R.layout.view_drag_clipping, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDragClippingBinding bind(@NonNull View rootView) {
    // Lookups run in alphabetical order of id name, from bottom through top, and each sets id
    // before searching. A break therefore reports the first gap in that order: when only top is
    // missing, for example, six lookups succeed and the message names top.
    int id;
    missingId: {
      id = R.id.bottom;
      View bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.clipping_left_touch;
      ImageView clippingLeftTouch = ViewBindings.findChildViewById(rootView, id);
      if (clippingLeftTouch == null) {
        break missingId;
      }

      id = R.id.clipping_left_view;
      LinearLayout clippingLeftView = ViewBindings.findChildViewById(rootView, id);
      if (clippingLeftView == null) {
        break missingId;
      }

      id = R.id.clipping_right_touch;
      ImageView clippingRightTouch = ViewBindings.findChildViewById(rootView, id);
      if (clippingRightTouch == null) {
        break missingId;
      }

      id = R.id.clipping_right_view;
      LinearLayout clippingRightView = ViewBindings.findChildViewById(rootView, id);
      if (clippingRightView == null) {
        break missingId;
      }

      id = R.id.select_show;
      RelativeLayout selectShow = ViewBindings.findChildViewById(rootView, id);
      if (selectShow == null) {
        break missingId;
      }

      id = R.id.top;
      View top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root; a different root type throws ClassCastException even
      // after all seven lookups have passed.
      return new ViewDragClippingBinding((LinearLayout) rootView, bottom, clippingLeftTouch,
          clippingLeftView, clippingRightTouch, clippingRightView, selectShow, top);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
