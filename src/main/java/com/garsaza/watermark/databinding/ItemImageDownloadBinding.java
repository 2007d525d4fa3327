/*
 * Binds the item_image_download layout to its RelativeLayout root and eight required children: a
 * RatioCardView, four image views, a DownloadProgressBar, a text view and a nested RelativeLayout.
 * Inflating goes through the three-argument inflate, which hands the new tree to bind. bind is the
 * only place where children are found and checked. It checks them in a fixed order and throws on
 * the first one missing, so every field of a returned instance is non-null and belongs to the tree
 * given by getRoot.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;
import com.garsaza.watermark.tools.extract.view.DownloadProgressBar;

import net.soulwolf.widget.ratiolayout.widget.RatioCardView;

/**
 * rootView and selectStatus are both RelativeLayout but are separate views; selectStatus is a
 * child found by id, not the root.
 */
public final class ItemImageDownloadBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RatioCardView backgroundLayout;

  @NonNull
  public final ImageView copyLinkIv;

  @NonNull
  public final ImageView coverIv;

  @NonNull
  public final DownloadProgressBar downProgressPb;

  @NonNull
  public final TextView failTv;

  @NonNull
  public final ImageView playIv;

  @NonNull
  public final ImageView selectIv;

  @NonNull
  public final RelativeLayout selectStatus;

  /**
   * Called only once every lookup in bind has succeeded. copyLinkIv, coverIv, playIv and selectIv
   * are all ImageView, so their order here and in bind must agree, because the compiler cannot
   * catch a swap.
   */
  private ItemImageDownloadBinding(@NonNull RelativeLayout rootView,
      @NonNull RatioCardView backgroundLayout, @NonNull ImageView copyLinkIv,
      @NonNull ImageView coverIv, @NonNull DownloadProgressBar downProgressPb,
      @NonNull TextView failTv, @NonNull ImageView playIv, @NonNull ImageView selectIv,
      @NonNull RelativeLayout selectStatus) {
    this.rootView = rootView;
    this.backgroundLayout = backgroundLayout;
    this.copyLinkIv = copyLinkIv;
    this.coverIv = coverIv;
    this.downProgressPb = downProgressPb;
    this.failTv = failTv;
    this.playIv = playIv;
    this.selectIv = selectIv;
    this.selectStatus = selectStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached, and its layout params are not built from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root. When attachToParent is true, parent.addView does it
    // below, so parent must not be null then.
    View root = inflater.inflate(R.layout.item_image_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageDownloadBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // background_layout is checked first, so when several children are missing the message
      // always names the earliest one in this sequence.
      id = R.id.background_layout;
      RatioCardView backgroundLayout = ViewBindings.findChildViewById(rootView, id);
      if (backgroundLayout == null) {
        break missingId;
      }

      id = R.id.copy_link_iv;
      ImageView copyLinkIv = ViewBindings.findChildViewById(rootView, id);
      if (copyLinkIv == null) {
        break missingId;
      }

      id = R.id.cover_iv;
      ImageView coverIv = ViewBindings.findChildViewById(rootView, id);
      if (coverIv == null) {
        break missingId;
      }

      id = R.id.down_progress_pb;
      DownloadProgressBar downProgressPb = ViewBindings.findChildViewById(rootView, id);
      if (downProgressPb == null) {
        break missingId;
      }

      id = R.id.fail_tv;
      TextView failTv = ViewBindings.findChildViewById(rootView, id);
      if (failTv == null) {
        break missingId;
      }

      id = R.id.play_iv;
      ImageView playIv = ViewBindings.findChildViewById(rootView, id);
      if (playIv == null) {
        break missingId;
      }

      id = R.id.select_iv;
      ImageView selectIv = ViewBindings.findChildViewById(rootView, id);
      if (selectIv == null) {
        break missingId;
      }

      id = R.id.select_status;
      RelativeLayout selectStatus = ViewBindings.findChildViewById(rootView, id);
      if (selectStatus == null) {
        break missingId;
      }

      // Casts the root to RelativeLayout; a layout whose root is some other type throws
      // ClassCastException here.
      return new ItemImageDownloadBinding((RelativeLayout) rootView, backgroundLayout, copyLinkIv,
          coverIv, downProgressPb, failTv, playIv, selectIv, selectStatus);
    }
    // Builds the exception message from the missing view's resource name, such as select_status if
    // only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
