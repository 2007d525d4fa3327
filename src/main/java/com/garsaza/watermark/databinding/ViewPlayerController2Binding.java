/*
 * Binds the view_player_controller2 layout, a LinearLayout root holding three LinearLayout
 * children, to typed fields. Construction goes only through bind, reached from either inflate
 * overload or called directly with a root. bind searches the three ids in turn and throws, naming
 * the missing one, rather than returning a partial binding.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

public final class ViewPlayerController2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout deleteLayout;

  @NonNull
  public final LinearLayout renameLayout;

  @NonNull
  public final LinearLayout shareLayout;

  private ViewPlayerController2Binding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout deleteLayout, @NonNull LinearLayout renameLayout,
      @NonNull LinearLayout shareLayout) {
    this.rootView = rootView;
    this.deleteLayout = deleteLayout;
    this.renameLayout = renameLayout;
    this.shareLayout = shareLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPlayerController2Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent, and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPlayerController2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated detached, then added to parent by hand only when attachToParent
    // is true, so the binding wraps the layout's own root.
    View root = inflater.inflate(R.layout.view_player_controller2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPlayerController2Binding bind(@NonNull View rootView) {
    // Each lookup stores its id before searching, so a break reports the first absent child in the
    // order delete_layout, rename_layout, share_layout. For instance, a layout lacking only
    // share_layout passes two checks, and the message names share_layout.
    int id;
    missingId: {
      id = R.id.delete_layout;
      LinearLayout deleteLayout = ViewBindings.findChildViewById(rootView, id);
      if (deleteLayout == null) {
        break missingId;
      }

      id = R.id.rename_layout;
      LinearLayout renameLayout = ViewBindings.findChildViewById(rootView, id);
      if (renameLayout == null) {
        break missingId;
      }

      id = R.id.share_layout;
      LinearLayout shareLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareLayout == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; otherwise ClassCastException is thrown.
      return new ViewPlayerController2Binding((LinearLayout) rootView, deleteLayout, renameLayout,
          shareLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
