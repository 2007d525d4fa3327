/*
 * Inflates the download head layout directly into a caller-supplied parent. The binding wraps that
 * parent as its root and holds no child view references.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.garsaza.watermark.R;

public final class DownloadHeadViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private DownloadHeadViewBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadHeadViewBinding bind(@NonNull View rootView) {
    // The annotation is not enforced at runtime, so a null root is rejected explicitly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DownloadHeadViewBinding(rootView);
  }

  @NonNull
  public static DownloadHeadViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, so no separate view is kept;
    // parent itself becomes the root passed to bind.
    inflater.inflate(R.layout.download_head_view, parent);
    return bind(parent);
  }
}
