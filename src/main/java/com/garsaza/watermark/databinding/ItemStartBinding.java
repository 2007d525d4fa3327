/*
 * Binds the item_start layout to its RatioFrameLayout root, an ImageView and two TextViews. Both
 * inflate overloads create the tree and hand it to bind, which can also wrap a tree inflated
 * elsewhere. bind checks the children in a fixed order and throws on the first one missing. Every
 * field of a returned instance is therefore non-null and part of the same tree.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

import net.soulwolf.widget.ratiolayout.widget.RatioFrameLayout;

public final class ItemStartBinding implements ViewBinding {
  @NonNull
  private final RatioFrameLayout rootView;

  @NonNull
  public final ImageView iconIv;

  @NonNull
  public final TextView mainTitleTv;

  @NonNull
  public final TextView subTitleTv;

  /**
   * Private and called only from bind. mainTitleTv and subTitleTv are both TextView, so swapping
   * their order here or in bind would compile but mix up the two titles.
   */
  private ItemStartBinding(@NonNull RatioFrameLayout rootView, @NonNull ImageView iconIv,
      @NonNull TextView mainTitleTv, @NonNull TextView subTitleTv) {
    this.rootView = rootView;
    this.iconIv = iconIv;
    this.mainTitleTv = mainTitleTv;
    this.subTitleTv = subTitleTv;
  }

  /**
   * Returns the RatioFrameLayout root directly, narrower than the View in the interface.
   */
  @Override
  @NonNull
  public RatioFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStartBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root without a parent and unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the root. addView below does, and it needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStartBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The lookups run in this order, and only the first missing view is reported. If
      // main_title_tv and sub_title_tv are both absent, main_title_tv is named.
      id = R.id.icon_iv;
      ImageView iconIv = ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
        break missingId;
      }

      id = R.id.main_title_tv;
      TextView mainTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (mainTitleTv == null) {
        break missingId;
      }

      id = R.id.sub_title_tv;
      TextView subTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (subTitleTv == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RatioFrameLayout.
      return new ItemStartBinding((RatioFrameLayout) rootView, iconIv, mainTitleTv, subTitleTv);
    }
    // Names the missing view by its resource name, built from the id left by the step that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
