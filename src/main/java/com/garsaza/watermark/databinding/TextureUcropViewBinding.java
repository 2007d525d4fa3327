/*
 * Binds the crop texture view and its overlay, which the texture_ucrop_view layout places inside a
 * container the caller supplies. inflate adds the layout's views directly into parent and then
 * binds parent itself, so the binding's root is the caller's ViewGroup rather than a new view.
 * bind requires both children by id and throws on the first one missing.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;
import com.garsaza.watermark.tools.replaceCover.textureview.GestureCropTextureView;
import com.garsaza.watermark.tools.replaceCover.textureview.OverlayTextureView;

public final class TextureUcropViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final GestureCropTextureView imageViewCrop;

  @NonNull
  public final OverlayTextureView viewOverlay;

  private TextureUcropViewBinding(@NonNull View rootView,
      @NonNull GestureCropTextureView imageViewCrop, @NonNull OverlayTextureView viewOverlay) {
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
  public static TextureUcropViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at run time, so this check makes a null parent fail here with the
    // message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent, this two-argument inflate attaches the inflated views to parent,
    // which is why parent, not a returned view, is bound.
    inflater.inflate(R.layout.texture_ucrop_view, parent);
    return bind(parent);
  }

  @NonNull
  public static TextureUcropViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.image_view_crop;
      GestureCropTextureView imageViewCrop = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCrop == null) {
        break missingId;
      }

      id = R.id.view_overlay;
      OverlayTextureView viewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (viewOverlay == null) {
        break missingId;
      }

      return new TextureUcropViewBinding(rootView, imageViewCrop, viewOverlay);
    }
    // Reached only by break; id then names whichever lookup returned null, e.g. R.id.view_overlay
    // when image_view_crop was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
