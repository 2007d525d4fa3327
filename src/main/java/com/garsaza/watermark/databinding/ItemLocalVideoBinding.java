/*
 * Binds the item_local_video layout to its ConstraintLayout root, a RoundedSquareImageView and a
 * TextView. The inflate overloads create the tree and pass it to bind, which finds both children
 * with iv checked first. bind throws a NullPointerException naming the first child it cannot find.
 * A returned instance holds two non-null child fields plus the root given by getRoot.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;
import com.garsaza.watermark.widget.RoundedSquareImageView;

public final class ItemLocalVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundedSquareImageView iv;

  @NonNull
  public final TextView tvDuration;

  /**
   * Private; reachable only from bind once both lookups have succeeded.
   */
  private ItemLocalVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundedSquareImageView iv, @NonNull TextView tvDuration) {
    this.rootView = rootView;
    this.iv = iv;
    this.tvDuration = tvDuration;
  }

  /**
   * Returns the root typed as ConstraintLayout, so callers need no cast from View.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLocalVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false to the three-argument form.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLocalVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching. If attachToParent is true, the root is added by hand, so parent
    // must be non-null in that case.
    View root = inflater.inflate(R.layout.item_local_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLocalVideoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // iv is checked before tv_duration, so if both are absent the exception names iv.
      id = R.id.iv;
      RoundedSquareImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      // A root of any type other than ConstraintLayout throws ClassCastException here.
      return new ItemLocalVideoBinding((ConstraintLayout) rootView, iv, tvDuration);
    }
    // The id left by the failing step is turned into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
