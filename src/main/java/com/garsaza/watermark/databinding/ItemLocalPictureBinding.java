/*
 * Binds the item_local_picture layout to its FrameLayout root, a TextView and a
 * RoundedSquareImageView. Either inflate overload builds the tree and passes it to bind. bind
 * looks up both children, gif_sign first, and throws on the first one missing. A returned instance
 * therefore always holds both views, and both belong to the root's tree.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;
import com.garsaza.watermark.widget.RoundedSquareImageView;

public final class ItemLocalPictureBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView gifSign;

  @NonNull
  public final RoundedSquareImageView iv;

  /**
   * Private, so bind is the only way to get an instance and its null checks always run first.
   */
  private ItemLocalPictureBinding(@NonNull FrameLayout rootView, @NonNull TextView gifSign,
      @NonNull RoundedSquareImageView iv) {
    this.rootView = rootView;
    this.gifSign = gifSign;
    this.iv = iv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLocalPictureBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLocalPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater. addView below does it, which fails if
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.item_local_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLocalPictureBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // If gif_sign and iv are both missing, the check on gif_sign fails first and only it is
      // named.
      id = R.id.gif_sign;
      TextView gifSign = ViewBindings.findChildViewById(rootView, id);
      if (gifSign == null) {
        break missingId;
      }

      id = R.id.iv;
      RoundedSquareImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or ClassCastException is thrown.
      return new ItemLocalPictureBinding((FrameLayout) rootView, gifSign, iv);
    }
    // Reports the missing child by its resource name, not by its integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
