/*
 * Binds the item_a_download layout, whose root is a RatioConstraintLayout, to eleven final fields:
 * eight TextViews, two ConstraintLayouts and one DownloadProgressBar. inflate creates the tree and
 * calls bind. bind looks up each id in turn and stops at the first missing one, throwing with that
 * id's resource name. The private constructor runs only after all eleven lookups succeed, so no
 * field of a returned binding is null.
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
import com.garsaza.watermark.tools.extract.view.DownloadProgressBar;
import com.garsaza.watermark.tools.extract.view.RatioConstraintLayout;

public final class ItemADownloadBinding implements ViewBinding {
  /**
   * The root is kept private and returned by getRoot as a RatioConstraintLayout, so callers get
   * that type without casting.
   */
  @NonNull
  private final RatioConstraintLayout rootView;

  @NonNull
  public final TextView languageTv;

  @NonNull
  public final TextView qualityLeftTv;

  @NonNull
  public final TextView qualityRightTv;

  @NonNull
  public final ConstraintLayout yCopyLinkCl;

  /**
   * Because findChildViewById is generic, the view with this id must really be a
   * DownloadProgressBar; any other class fails with ClassCastException when it is assigned in
   * bind.
   */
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

  @NonNull
  public final TextView ySizeTv;

  /**
   * The constructor is private, so instances come only from bind, after every argument has been
   * checked for null.
   */
  private ItemADownloadBinding(@NonNull RatioConstraintLayout rootView,
      @NonNull TextView languageTv, @NonNull TextView qualityLeftTv,
      @NonNull TextView qualityRightTv, @NonNull ConstraintLayout yCopyLinkCl,
      @NonNull DownloadProgressBar yDownProgressPb, @NonNull ConstraintLayout yDownloadLayout,
      @NonNull TextView yFailTv, @NonNull TextView yFormatTv, @NonNull TextView yPlayTv,
      @NonNull TextView yResumeTv, @NonNull TextView ySizeTv) {
    this.rootView = rootView;
    this.languageTv = languageTv;
    this.qualityLeftTv = qualityLeftTv;
    this.qualityRightTv = qualityRightTv;
    this.yCopyLinkCl = yCopyLinkCl;
    this.yDownProgressPb = yDownProgressPb;
    this.yDownloadLayout = yDownloadLayout;
    this.yFailTv = yFailTv;
    this.yFormatTv = yFormatTv;
    this.yPlayTv = yPlayTv;
    this.yResumeTv = yResumeTv;
    this.ySizeTv = ySizeTv;
  }

  @Override
  @NonNull
  public RatioConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemADownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // This passes a null parent and false, which leaves the root detached and without
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemADownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; the root is added by hand afterwards. A null
    // parent with attachToParent true therefore throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_a_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemADownloadBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups follow the order of the fields. With several views missing, the exception names
      // only the first in this sequence, language_tv before quality_left_tv and so on.
      id = R.id.language_tv;
      TextView languageTv = ViewBindings.findChildViewById(rootView, id);
      if (languageTv == null) {
        break missingId;
      }

      id = R.id.quality_left_tv;
      TextView qualityLeftTv = ViewBindings.findChildViewById(rootView, id);
      if (qualityLeftTv == null) {
        break missingId;
      }

      id = R.id.quality_right_tv;
      TextView qualityRightTv = ViewBindings.findChildViewById(rootView, id);
      if (qualityRightTv == null) {
        break missingId;
      }

      id = R.id.y_copy_link_cl;
      ConstraintLayout yCopyLinkCl = ViewBindings.findChildViewById(rootView, id);
      if (yCopyLinkCl == null) {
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

      id = R.id.y_size_tv;
      TextView ySizeTv = ViewBindings.findChildViewById(rootView, id);
      if (ySizeTv == null) {
        break missingId;
      }

      // The root must be a RatioConstraintLayout. A plain ConstraintLayout root holding the same
      // children fails here with ClassCastException.
      return new ItemADownloadBinding((RatioConstraintLayout) rootView, languageTv, qualityLeftTv,
          qualityRightTv, yCopyLinkCl, yDownProgressPb, yDownloadLayout, yFailTv, yFormatTv,
          yPlayTv, yResumeTv, ySizeTv);
    }
    // id still holds the value set just before the failing lookup, and getResourceName gives its
    // full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
