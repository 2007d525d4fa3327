/*
 * Binds the view_comparison layout, whose root view is itself the RecyclerView. No child lookup
 * happens: bind casts the root, and getRoot and comparisonRv both hand back that same RecyclerView
 * instance.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.garsaza.watermark.R;

public final class ViewComparisonBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView comparisonRv;

  private ViewComparisonBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView comparisonRv) {
    this.rootView = rootView;
    this.comparisonRv = comparisonRv;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewComparisonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewComparisonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached; attaching, when requested, happens on the next line, and the
    // returned binding still wraps the inflated root.
    View root = inflater.inflate(R.layout.view_comparison, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewComparisonBinding bind(@NonNull View rootView) {
    // This explicit check gives a named exception for a null root; a root that is not a
    // RecyclerView fails instead with ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RecyclerView comparisonRv = (RecyclerView) rootView;

    return new ViewComparisonBinding((RecyclerView) rootView, comparisonRv);
  }
}
