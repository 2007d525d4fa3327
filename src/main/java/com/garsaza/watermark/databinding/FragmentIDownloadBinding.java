/*
 * Inflates fragment_i_download and resolves four required children into final fields. Each inflate
 * overload delegates to bind, which checks the children one after another. bind builds the binding
 * around a ConstraintLayout root or throws a NullPointerException naming the first child it could
 * not find. The checks run in field order, so at most one missing ID is ever reported.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

public final class FragmentIDownloadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout contentHeadLayout;

  @NonNull
  public final LinearLayout downloadEmptyLayout;

  @NonNull
  public final ConstraintLayout yContentLayout;

  @NonNull
  public final RecyclerView yContentRv;

  private FragmentIDownloadBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout contentHeadLayout, @NonNull LinearLayout downloadEmptyLayout,
      @NonNull ConstraintLayout yContentLayout, @NonNull RecyclerView yContentRv) {
    this.rootView = rootView;
    this.contentHeadLayout = contentHeadLayout;
    this.downloadEmptyLayout = downloadEmptyLayout;
    this.yContentLayout = yContentLayout;
    this.yContentRv = yContentRv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so parent only provides layout parameters. The explicit
    // addView does the attaching and throws if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.fragment_i_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIDownloadBinding bind(@NonNull View rootView) {
    // id is overwritten before each search and read only after a break, so it always names the
    // failed lookup.
    int id;
    missingId: {
      id = R.id.content_head_layout;
      LinearLayout contentHeadLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentHeadLayout == null) {
        break missingId;
      }

      id = R.id.download_empty_layout;
      LinearLayout downloadEmptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (downloadEmptyLayout == null) {
        break missingId;
      }

      id = R.id.y_content_layout;
      ConstraintLayout yContentLayout = ViewBindings.findChildViewById(rootView, id);
      // If everything up to here is present but y_content_layout is absent, the block is left with
      // id equal to R.id.y_content_layout, and y_content_rv is not searched.
      if (yContentLayout == null) {
        break missingId;
      }

      id = R.id.y_content_rv;
      RecyclerView yContentRv = ViewBindings.findChildViewById(rootView, id);
      if (yContentRv == null) {
        break missingId;
      }

      // A root of any type other than ConstraintLayout makes this cast throw ClassCastException
      // rather than the missing-view error.
      return new FragmentIDownloadBinding((ConstraintLayout) rootView, contentHeadLayout,
          downloadEmptyLayout, yContentLayout, yContentRv);
    }
    // The numeric ID is converted to its package:type/name resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
