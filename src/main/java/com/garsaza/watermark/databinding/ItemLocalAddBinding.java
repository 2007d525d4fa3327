/*
 * Binds the item_local_add layout to its FrameLayout root and three required children: an
 * ImageView, a TextView and a RoundedSquareImageView. The inflate overloads build the tree and
 * pass it to bind, which can also wrap an existing tree. bind finds and checks each child in order
 * and throws as soon as one is missing. An instance therefore exists only when all three views are
 * present.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;
import com.garsaza.watermark.widget.RoundedSquareImageView;

public final class ItemLocalAddBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView addIv;

  @NonNull
  public final TextView addTv;

  @NonNull
  public final RoundedSquareImageView iv;

  /**
   * Private; instances come only from bind, after every argument has been checked for null.
   */
  private ItemLocalAddBinding(@NonNull FrameLayout rootView, @NonNull ImageView addIv,
      @NonNull TextView addTv, @NonNull RoundedSquareImageView iv) {
    this.rootView = rootView;
    this.addIv = addIv;
    this.addTv = addTv;
    this.iv = iv;
  }

  /**
   * Returns the FrameLayout root itself, with no cast needed by callers.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLocalAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLocalAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach. If attachToParent is true, the root is added below, and
    // a null parent then causes a failure at addView.
    View root = inflater.inflate(R.layout.item_local_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLocalAddBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The order of the checks decides which id is reported. If add_iv and iv are both missing,
      // the message names add_iv.
      id = R.id.add_iv;
      ImageView addIv = ViewBindings.findChildViewById(rootView, id);
      if (addIv == null) {
        break missingId;
      }

      id = R.id.add_tv;
      TextView addTv = ViewBindings.findChildViewById(rootView, id);
      if (addTv == null) {
        break missingId;
      }

      id = R.id.iv;
      RoundedSquareImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new ItemLocalAddBinding((FrameLayout) rootView, addIv, addTv, iv);
    }
    // getResourceName turns the int id from the failed step into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
