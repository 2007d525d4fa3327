/*
 * Binding for a layout whose only referenced view is its LinearLayout root. There are no child
 * fields, so bind just checks for null and casts.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garsaza.watermark.R;

public final class ViewRefreshBlackHeadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ViewRefreshBlackHeadBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRefreshBlackHeadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRefreshBlackHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added by hand after a detached inflate, so bind always receives the layout's
    // root rather than parent. parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.view_refresh_black_head, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRefreshBlackHeadBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails here with a ClassCastException.
    return new ViewRefreshBlackHeadBinding((LinearLayout) rootView);
  }
}
