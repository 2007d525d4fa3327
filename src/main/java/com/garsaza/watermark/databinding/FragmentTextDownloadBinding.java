/*
 * Inflates fragment_text_download and resolves five required child views of mixed widget types
 * into final fields. Both inflate overloads reach bind through the same path. bind checks the
 * children in declared order and throws a NullPointerException naming the first one absent.
 * Otherwise bind builds the binding around a root that must itself be a ConstraintLayout.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

public final class FragmentTextDownloadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ScrollView contentLayout;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final LinearLayout downloadEmptyLayout;

  @NonNull
  public final ImageView selectIv;

  @NonNull
  public final ConstraintLayout selectStatus;

  private FragmentTextDownloadBinding(@NonNull ConstraintLayout rootView,
      @NonNull ScrollView contentLayout, @NonNull TextView contentTv,
      @NonNull LinearLayout downloadEmptyLayout, @NonNull ImageView selectIv,
      @NonNull ConstraintLayout selectStatus) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.contentTv = contentTv;
    this.downloadEmptyLayout = downloadEmptyLayout;
    this.selectIv = selectIv;
    this.selectStatus = selectStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTextDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTextDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; addView below does it instead. addView therefore
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_text_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTextDownloadBinding bind(@NonNull View rootView) {
    // id is set before every search, so after a break it holds the ID that was not found.
    int id;
    missingId: {
      id = R.id.content_layout;
      ScrollView contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.content_tv;
      // The search starts from the root, not from contentLayout, so content_tv is found anywhere
      // under the root.
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.download_empty_layout;
      LinearLayout downloadEmptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (downloadEmptyLayout == null) {
        break missingId;
      }

      id = R.id.select_iv;
      ImageView selectIv = ViewBindings.findChildViewById(rootView, id);
      if (selectIv == null) {
        break missingId;
      }

      id = R.id.select_status;
      // select_status is a second ConstraintLayout, separate from the root and found by ID like
      // the others.
      ConstraintLayout selectStatus = ViewBindings.findChildViewById(rootView, id);
      if (selectStatus == null) {
        break missingId;
      }

      // An unchecked cast: a root that is not a ConstraintLayout throws ClassCastException here.
      return new FragmentTextDownloadBinding((ConstraintLayout) rootView, contentLayout, contentTv,
          downloadEmptyLayout, selectIv, selectStatus);
    }
    // If only select_iv is missing, id is R.id.select_iv at this point, so its package:type/name
    // form ends the message and select_status is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
