/*
 * Binds the ucrop_surface_view layout, whose views are inflated straight into a parent the caller
 * supplies, to its GestureCropSurfaceView and OverlaySurfaceView. The only inflate path requires a
 * parent, adds the layout's views into it, and then binds against that parent. As a result,
 * getRoot returns the caller's container rather than a view created by the inflation.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;
import com.garsaza.watermark.tools.cropVideo.player.GestureCropSurfaceView;
import com.garsaza.watermark.tools.cropVideo.player.OverlaySurfaceView;

public final class UcropSurfaceViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final GestureCropSurfaceView imageViewCrop;

  @NonNull
  public final OverlaySurfaceView viewOverlay;

  private UcropSurfaceViewBinding(@NonNull View rootView,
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
  public static UcropSurfaceViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The two-argument inflate attaches to the given container, so a null parent is refused up
    // front with an exception that names it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent, this call attaches the inflated views to it and returns the parent,
    // which is why bind searches the parent itself.
    inflater.inflate(R.layout.ucrop_surface_view, parent);
    return bind(parent);
  }

  @NonNull
  public static UcropSurfaceViewBinding bind(@NonNull View rootView) {
    // A break leaves id on the first missing view, checked crop surface first and then overlay,
    // and that view's resource name is reported.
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

      // rootView is stored without a cast, so a root of any view type is accepted here.
      return new UcropSurfaceViewBinding(rootView, imageViewCrop, viewOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
