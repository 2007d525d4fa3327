/*
 * Binds the item_v_download layout, rooted at a RatioConstraintLayout, to twelve typed child
 * fields. Control runs from either inflate overload into bind, or straight into bind for a tree
 * inflated elsewhere. bind looks up every child in turn, and the private constructor only stores
 * what bind found, so no field is ever null. The binding holds references only and sets no text,
 * progress or listeners, so filling the views is left to the caller.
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

public final class ItemVDownloadBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot, whose return type is narrowed to
   * RatioConstraintLayout so callers need no cast.
   */
  @NonNull
  private final RatioConstraintLayout rootView;

  @NonNull
  public final TextView hasAudioTv;

  @NonNull
  public final TextView qualityLeftTv;

  @NonNull
  public final TextView qualityRightTv;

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

  @NonNull
  public final TextView ySizeTv;

  /**
   * Private, so instances exist only after bind has found all twelve children; it copies
   * references and validates nothing.
   */
  private ItemVDownloadBinding(@NonNull RatioConstraintLayout rootView,
      @NonNull TextView hasAudioTv, @NonNull TextView qualityLeftTv,
      @NonNull TextView qualityRightTv, @NonNull ConstraintLayout yCopyLinkCl,
      @NonNull ImageView yCopyLinkIv, @NonNull DownloadProgressBar yDownProgressPb,
      @NonNull ConstraintLayout yDownloadLayout, @NonNull TextView yFailTv,
      @NonNull TextView yFormatTv, @NonNull TextView yPlayTv, @NonNull TextView yResumeTv,
      @NonNull TextView ySizeTv) {
    this.rootView = rootView;
    this.hasAudioTv = hasAudioTv;
    this.qualityLeftTv = qualityLeftTv;
    this.qualityRightTv = qualityRightTv;
    this.yCopyLinkCl = yCopyLinkCl;
    this.yCopyLinkIv = yCopyLinkIv;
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
  public static ItemVDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching. The root's layout params are left unset until it is placed
    // in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the layout's own root comes back instead of
    // parent. Any attaching is done afterwards with addView, which throws a NullPointerException
    // if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.item_v_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVDownloadBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out of this block with id still set to the view that was not found,
    // skipping the return. Because the order is fixed, only the first gap is reported. For
    // example, if has_audio_tv, quality_left_tv and quality_right_tv are found but y_copy_link_cl
    // is missing, the exception names y_copy_link_cl and the remaining seven ids are never looked
    // up.
    missingId: {
      id = R.id.has_audio_tv;
      TextView hasAudioTv = ViewBindings.findChildViewById(rootView, id);
      if (hasAudioTv == null) {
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

      id = R.id.y_size_tv;
      TextView ySizeTv = ViewBindings.findChildViewById(rootView, id);
      if (ySizeTv == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed; the cast still throws ClassCastException if
      // the root is not a RatioConstraintLayout.
      return new ItemVDownloadBinding((RatioConstraintLayout) rootView, hasAudioTv, qualityLeftTv,
          qualityRightTv, yCopyLinkCl, yCopyLinkIv, yDownProgressPb, yDownloadLayout, yFailTv,
          yFormatTv, yPlayTv, yResumeTv, ySizeTv);
    }
    // Converts the saved integer id to its package:type/entry resource name, so the message shows
    // a readable id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
