/*
 * Binds the two surface views of the cover-crop layout, which is inflated straight into a
 * caller-supplied parent rather than into a new root. inflate adds the layout's views to that
 * parent and then hands the parent itself to bind. As a result, getRoot returns the parent, and
 * both child views are looked up beneath it.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;
import com.garsaza.watermark.tools.replaceCover.surfaceVideoView.GestureCropSurfaceView;
import com.garsaza.watermark.tools.replaceCover.surfaceVideoView.OverlaySurfaceView;

public final class CoverUcropSurfaceViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final GestureCropSurfaceView imageViewCrop;

  @NonNull
  public final OverlaySurfaceView viewOverlay;

  private CoverUcropSurfaceViewBinding(@NonNull View rootView,
      @NonNull GestureCropSurfaceView imageViewCrop, @NonNull OverlaySurfaceView viewOverlay) {
    this.rootView = rootView;
    this.imageViewCrop = imageViewCrop;
    this.viewOverlay = viewOverlay;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CoverUcropSurfaceViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because the layout's views are added into it; a null parent fails
    // here with a clear message instead of deeper in the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Two-argument inflate with a non-null parent attaches the inflated views to it, so no addView
    // follows.
    inflater.inflate(R.layout.cover_ucrop_surface_view, parent);
    return bind(parent);
  }

  @NonNull
  public static CoverUcropSurfaceViewBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.image_view_crop;
      GestureCropSurfaceView imageViewCrop = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCrop == null) {
        break missingId;
      }

      id = R.id.view_overlay;
      OverlaySurfaceView viewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (viewOverlay == null) {
        break missingId;
      }

      return new CoverUcropSurfaceViewBinding(rootView, imageViewCrop, viewOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
