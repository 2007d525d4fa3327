/*
 * Binds the item_download_list layout, whose root is a LinearLayout, to nine final fields. These
 * are four ImageViews, a RoundedImageView, a DownloadProgressBarV2, a plain View and two
 * TextViews. inflate builds the tree and calls bind. bind resolves the ids in field order and
 * throws a NullPointerException with the resource name of the first id it cannot find. The private
 * constructor is reached only when all nine lookups return views.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;
import com.garsaza.watermark.tools.extract.view.DownloadProgressBarV2;
import com.makeramen.roundedimageview.RoundedImageView;

public final class ItemDownloadListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView controlIv;

  @NonNull
  public final ImageView deleteIv;

  @NonNull
  public final ImageView deleteSelect;

  /**
   * icon_iv also names an ImageView in ItemAudioDownloadBinding. Each binding applies its own type
   * to the id, so here that view must be a RoundedImageView.
   */
  @NonNull
  public final RoundedImageView iconIv;

  @NonNull
  public final ImageView iconSmallIv;

  /**
   * This must be a DownloadProgressBarV2, not the DownloadProgressBar used by the other item
   * bindings, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final DownloadProgressBarV2 progressDp;

  @NonNull
  public final View splitLineView;

  @NonNull
  public final TextView statusTv;

  @NonNull
  public final TextView titleTv;

  /**
   * The constructor is private, so every binding has passed the null checks in bind.
   */
  private ItemDownloadListBinding(@NonNull LinearLayout rootView, @NonNull ImageView controlIv,
      @NonNull ImageView deleteIv, @NonNull ImageView deleteSelect,
      @NonNull RoundedImageView iconIv, @NonNull ImageView iconSmallIv,
      @NonNull DownloadProgressBarV2 progressDp, @NonNull View splitLineView,
      @NonNull TextView statusTv, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.controlIv = controlIv;
    this.deleteIv = deleteIv;
    this.deleteSelect = deleteSelect;
    this.iconIv = iconIv;
    this.iconSmallIv = iconSmallIv;
    this.progressDp = progressDp;
    this.splitLineView = splitLineView;
    this.statusTv = statusTv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDownloadListBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with a null parent and no attaching; the caller adds the returned root to its
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDownloadListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root, whatever attachToParent says. addView below does it,
    // and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_download_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDownloadListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups stop at the first null. For example, if status_tv and title_tv are both missing,
    // only status_tv is reported, since it is checked first.
    missingId: {
      id = R.id.control_iv;
      ImageView controlIv = ViewBindings.findChildViewById(rootView, id);
      if (controlIv == null) {
        break missingId;
      }

      id = R.id.delete_iv;
      ImageView deleteIv = ViewBindings.findChildViewById(rootView, id);
      if (deleteIv == null) {
        break missingId;
      }

      id = R.id.delete_select;
      ImageView deleteSelect = ViewBindings.findChildViewById(rootView, id);
      if (deleteSelect == null) {
        break missingId;
      }

      id = R.id.icon_iv;
      RoundedImageView iconIv = ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
        break missingId;
      }

      id = R.id.icon_small_iv;
      ImageView iconSmallIv = ViewBindings.findChildViewById(rootView, id);
      if (iconSmallIv == null) {
        break missingId;
      }

      id = R.id.progress_dp;
      DownloadProgressBarV2 progressDp = ViewBindings.findChildViewById(rootView, id);
      if (progressDp == null) {
        break missingId;
      }

      id = R.id.split_line_view;
      View splitLineView = ViewBindings.findChildViewById(rootView, id);
      if (splitLineView == null) {
        break missingId;
      }

      id = R.id.status_tv;
      TextView statusTv = ViewBindings.findChildViewById(rootView, id);
      if (statusTv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; a view of another type that holds these children
      // throws ClassCastException here.
      return new ItemDownloadListBinding((LinearLayout) rootView, controlIv, deleteIv, deleteSelect,
          iconIv, iconSmallIv, progressDp, splitLineView, statusTv, titleTv);
    }
    // id still holds the id of the failed lookup, and getResourceName turns it into the readable
    // name used in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
