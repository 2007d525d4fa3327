/*
 * Binds the item_i_download layout to its RatioConstraintLayout root and nine required child
 * views: text views, two constraint layouts, an image view and a DownloadProgressBar. The inflate
 * overloads build the tree and hand it to bind, which can also take a tree inflated elsewhere.
 * bind looks up each child in a fixed order and stops at the first one that is missing. It reports
 * that view by its resource name. A bind that succeeds gives an object whose fields all point into
 * the same tree, so callers can set text or progress with no more lookups or null checks.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;
import com.garsaza.watermark.tools.extract.view.DownloadProgressBar;
import com.garsaza.watermark.tools.extract.view.RatioConstraintLayout;

public final class ItemIDownloadBinding implements ViewBinding {
  @NonNull
  private final RatioConstraintLayout rootView;

  @NonNull
  public final TextView qualityLeftTv;

  @NonNull
  public final ConstraintLayout yCopyLinkCl;

  @NonNull
  public final ImageView yCopyLinkIv;

  @NonNull
  public final DownloadProgressBar yDownProgressPb;

  @NonNull
  public final ConstraintLayout yDownloadLayout;

  @NonNull
  public final TextView yFailTv;

  @NonNull
  public final TextView yFormatTv;

  @NonNull
  public final TextView yPlayTv;

  @NonNull
  public final TextView yResumeTv;

  /**
   * Reached only from bind after all nine lookups succeed. Parameter order must match the call
   * there: five arguments share TextView and two share ConstraintLayout, so swapping any of them
   * still compiles but binds the wrong views.
   */
  private ItemIDownloadBinding(@NonNull RatioConstraintLayout rootView,
      @NonNull TextView qualityLeftTv, @NonNull ConstraintLayout yCopyLinkCl,
      @NonNull ImageView yCopyLinkIv, @NonNull DownloadProgressBar yDownProgressPb,
      @NonNull ConstraintLayout yDownloadLayout, @NonNull TextView yFailTv,
      @NonNull TextView yFormatTv, @NonNull TextView yPlayTv, @NonNull TextView yResumeTv) {
    this.rootView = rootView;
    this.qualityLeftTv = qualityLeftTv;
    this.yCopyLinkCl = yCopyLinkCl;
    this.yCopyLinkIv = yCopyLinkIv;
    this.yDownProgressPb = yDownProgressPb;
    this.yDownloadLayout = yDownloadLayout;
    this.yFailTv = yFailTv;
    this.yFormatTv = yFormatTv;
    this.yPlayTv = yPlayTv;
    this.yResumeTv = yResumeTv;
  }

  /**
   * Returns the root typed as RatioConstraintLayout, narrower than the View that the interface
   * declares.
   */
  @Override
  @NonNull
  public RatioConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false even when attachToParent is true. The root is added to parent
    // afterwards, which needs a non-null parent in that case.
    View root = inflater.inflate(R.layout.item_i_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIDownloadBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Lookups run in this order, and the first one that fails decides the reported id. For
      // example, if both y_fail_tv and y_play_tv are absent, only y_fail_tv is named.
      id = R.id.quality_left_tv;
      TextView qualityLeftTv = ViewBindings.findChildViewById(rootView, id);
      if (qualityLeftTv == null) {
        break missingId;
      }

      id = R.id.y_copy_link_cl;
      ConstraintLayout yCopyLinkCl = ViewBindings.findChildViewById(rootView, id);
      if (yCopyLinkCl == null) {
        break missingId;
      }

      id = R.id.y_copy_link_iv;
      ImageView yCopyLinkIv = ViewBindings.findChildViewById(rootView, id);
      if (yCopyLinkIv == null) {
        break missingId;
      }

      id = R.id.y_down_progress_pb;
      DownloadProgressBar yDownProgressPb = ViewBindings.findChildViewById(rootView, id);
      if (yDownProgressPb == null) {
        break missingId;
      }

      id = R.id.y_download_layout;
      ConstraintLayout yDownloadLayout = ViewBindings.findChildViewById(rootView, id);
      if (yDownloadLayout == null) {
        break missingId;
      }

      id = R.id.y_fail_tv;
      TextView yFailTv = ViewBindings.findChildViewById(rootView, id);
      if (yFailTv == null) {
        break missingId;
      }

      id = R.id.y_format_tv;
      TextView yFormatTv = ViewBindings.findChildViewById(rootView, id);
      if (yFormatTv == null) {
        break missingId;
      }

      id = R.id.y_play_tv;
      TextView yPlayTv = ViewBindings.findChildViewById(rootView, id);
      if (yPlayTv == null) {
        break missingId;
      }

      id = R.id.y_resume_tv;
      TextView yResumeTv = ViewBindings.findChildViewById(rootView, id);
      if (yResumeTv == null) {
        break missingId;
      }

      // The root must be a RatioConstraintLayout, or this cast throws ClassCastException and no
      // binding is made.
      return new ItemIDownloadBinding((RatioConstraintLayout) rootView, qualityLeftTv,
          yCopyLinkCl, yCopyLinkIv, yDownProgressPb, yDownloadLayout, yFailTv, yFormatTv, yPlayTv,
          yResumeTv);
    }
    // getResourceName gives the full name of the missing id, so the NullPointerException message
    // names the view, for example y_resume_tv, instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
