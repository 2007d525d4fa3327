/*
 * Binding for a layout made of a single AppCompatTextView; bind null-checks and casts the root,
 * with no child lookups.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.garsaza.watermark.R;

public final class ViewToastCenterBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  /**
   * Refers to the same object as rootView, since the text view is the root itself.
   */
  @NonNull
  public final AppCompatTextView tvToastCenter;

  private ViewToastCenterBinding(@NonNull AppCompatTextView rootView,
      @NonNull AppCompatTextView tvToastCenter) {
    this.rootView = rootView;
    this.tvToastCenter = tvToastCenter;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewToastCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewToastCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A detached inflate followed by a manual addView keeps root as the text view itself.
    // Attaching during inflate would return parent and break the cast in bind.
    View root = inflater.inflate(R.layout.view_toast_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewToastCenterBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an AppCompatTextView throws a ClassCastException here.
    AppCompatTextView tvToastCenter = (AppCompatTextView) rootView;

    return new ViewToastCenterBinding((AppCompatTextView) rootView, tvToastCenter);
  }
}
