/*
 * Inflates fragment_audio_download and binds its two required children, a RecyclerView and a
 * LinearLayout, to final fields. Both inflate overloads end in bind. bind either builds the
 * binding or throws a NullPointerException naming the first ID it could not find.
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

public final class FragmentAudioDownloadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView contentRv;

  @NonNull
  public final LinearLayout downloadEmptyLayout;

  private FragmentAudioDownloadBinding(@NonNull ConstraintLayout rootView,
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
  public static FragmentAudioDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching while still using parent for layout parameters.
    // addView attaches instead, so parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_audio_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioDownloadBinding bind(@NonNull View rootView) {
    // After a break, id holds the ID whose lookup failed. For a missing content_rv the message
    // names content_rv, and download_empty_layout is never checked.
    int id;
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

      // The root is cast unchecked, so a layout whose root is not a ConstraintLayout fails here
      // with ClassCastException.
      return new FragmentAudioDownloadBinding((ConstraintLayout) rootView, contentRv,
          downloadEmptyLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
