/*
 * Holds typed references to the views of the fragment_v_download layout, so callers can reach them
 * without repeated id lookups. Either inflate overload builds the view tree and passes it to bind.
 * bind can also be called on a view that is already inflated; it resolves four child ids in a
 * fixed order and hands them to the private constructor. Every field is final and is set once, so
 * a binding is either complete or never created.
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

public final class FragmentVDownloadBinding implements ViewBinding {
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

  private FragmentVDownloadBinding(@NonNull ConstraintLayout rootView,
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
  public static FragmentVDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container, so its own layout
    // attributes for size are not applied until something adds it to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so that layout params are built for the root, and attaching is
    // always left to the next step. So attachToParent true with a null parent fails at addView
    // with a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_v_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVDownloadBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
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
      if (yContentLayout == null) {
        break missingId;
      }

      id = R.id.y_content_rv;
      RecyclerView yContentRv = ViewBindings.findChildViewById(rootView, id);
      if (yContentRv == null) {
        break missingId;
      }

      // The cast assumes that the root is a ConstraintLayout. Binding another view type that
      // happens to hold these child ids throws ClassCastException here.
      return new FragmentVDownloadBinding((ConstraintLayout) rootView, contentHeadLayout,
          downloadEmptyLayout, yContentLayout, yContentRv);
    }
    // This is reached only through a break, so id still holds the first id whose lookup returned
    // null. getResourceName turns that number into its full package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
