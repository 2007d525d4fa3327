/*
 * Binds the fragment_video_download layout to two typed final fields: a RecyclerView and a
 * LinearLayout, both under a ConstraintLayout root. inflate builds the tree and calls bind. bind
 * finds each child id, throws on the first one it cannot find, and only then calls the private
 * constructor.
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

public final class FragmentVideoDownloadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView contentRv;

  @NonNull
  public final LinearLayout downloadEmptyLayout;

  private FragmentVideoDownloadBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView contentRv, @NonNull LinearLayout downloadEmptyLayout) {
    this.rootView = rootView;
    this.contentRv = contentRv;
    this.downloadEmptyLayout = downloadEmptyLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params here. Attaching is done separately below, so
    // attachToParent true with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_video_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoDownloadBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run in the order written, content_rv first. If both views are absent, the error
    // names content_rv and not download_empty_layout.
    missingId: {
      id = R.id.content_rv;
      RecyclerView contentRv = ViewBindings.findChildViewById(rootView, id);
      if (contentRv == null) {
        break missingId;
      }

      id = R.id.download_empty_layout;
      LinearLayout downloadEmptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (downloadEmptyLayout == null) {
        break missingId;
      }

      // If the root view passed in is not a ConstraintLayout, this throws ClassCastException, even
      // though both child lookups succeeded.
      return new FragmentVideoDownloadBinding((ConstraintLayout) rootView, contentRv,
          downloadEmptyLayout);
    }
    // id holds the value set just before the failed lookup, so the message names that view's
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
