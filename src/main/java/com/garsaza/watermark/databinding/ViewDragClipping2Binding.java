/*
 * Binds the view_drag_clipping2 layout, a LinearLayout root with five children: two ImageViews,
 * two LinearLayouts and a RelativeLayout. Callers get a binding from inflate, which always ends in
 * bind, or call bind on a root they inflated themselves. bind checks the five children in a fixed
 * order and stops at the first absent one, so any binding that exists has every field filled.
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

public final class ViewDragClipping2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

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

  private ViewDragClipping2Binding(@NonNull LinearLayout rootView,
      @NonNull ImageView clippingLeftTouch, @NonNull LinearLayout clippingLeftView,
      @NonNull ImageView clippingRightTouch, @NonNull LinearLayout clippingRightView,
      @NonNull RelativeLayout selectShow) {
    this.rootView = rootView;
    this.clippingLeftTouch = clippingLeftTouch;
    this.clippingLeftView = clippingLeftView;
    this.clippingRightTouch = clippingRightTouch;
    this.clippingRightView = clippingRightView;
    this.selectShow = selectShow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDragClipping2Binding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: with no parent, no layout params are generated for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDragClipping2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed here so the inflater does not attach; attaching happens by hand afterwards,
    // so the returned view is the inflated root, not the parent.
    View root = inflater.inflate(R.layout.view_drag_clipping2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDragClipping2Binding bind(@NonNull View rootView) {
    // The labelled block lets each failed lookup jump out with id still set to the missing view.
    // For example, if clipping_right_touch is absent, the first two lookups succeed, id ends on
    // clipping_right_touch, that resource name is reported, and select_show is never searched.
    int id;
    missingId: {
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

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ViewDragClipping2Binding((LinearLayout) rootView, clippingLeftTouch,
          clippingLeftView, clippingRightTouch, clippingRightView, selectShow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
