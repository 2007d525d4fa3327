/*
 * Binds the item_t_download layout to typed references, so callers reach its child views without
 * repeated lookups. Both inflate overloads build the view tree and end in bind, which can also
 * wrap a tree that already exists. bind checks every required child before the constructor runs,
 * so an instance always holds all ten children. The root must be a RatioConstraintLayout, and
 * getRoot returns that same object for adding to a list or screen.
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

public final class ItemTDownloadBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and reached through getRoot, which narrows the
   * ViewBinding return type to RatioConstraintLayout.
   */
  @NonNull
  private final RatioConstraintLayout rootView;

  @NonNull
  public final TextView languageTv;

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
  public final TextView yResumeTv;

  @NonNull
  public final TextView yShareTv;

  @NonNull
  public final TextView ySizeTv;

  /**
   * Private, so instances come only from bind after each child has been found; the constructor
   * itself checks nothing.
   */
  private ItemTDownloadBinding(@NonNull RatioConstraintLayout rootView,
      @NonNull TextView languageTv, @NonNull ConstraintLayout yCopyLinkCl,
      @NonNull ImageView yCopyLinkIv, @NonNull DownloadProgressBar yDownProgressPb,
      @NonNull ConstraintLayout yDownloadLayout, @NonNull TextView yFailTv,
      @NonNull TextView yFormatTv, @NonNull TextView yResumeTv, @NonNull TextView yShareTv,
      @NonNull TextView ySizeTv) {
    this.rootView = rootView;
    this.languageTv = languageTv;
    this.yCopyLinkCl = yCopyLinkCl;
    this.yCopyLinkIv = yCopyLinkIv;
    this.yDownProgressPb = yDownProgressPb;
    this.yDownloadLayout = yDownloadLayout;
    this.yFailTv = yFailTv;
    this.yFormatTv = yFormatTv;
    this.yResumeTv = yResumeTv;
    this.yShareTv = yShareTv;
    this.ySizeTv = ySizeTv;
  }

  @Override
  @NonNull
  public RatioConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container until something
    // adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so inflate returns the layout's own root rather than the
    // parent; the parent is still used to build layout params. When attachToParent is true, parent
    // must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_t_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTDownloadBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // Each failed lookup breaks out of this labelled block with id left on the failing view, which
    // skips the return. Lookups run in a fixed order, so only the first missing view is reported.
    // For example, if language_tv is found but y_copy_link_cl is not, the message names
    // y_copy_link_cl and no later id is checked.
    missingId: {
      id = R.id.language_tv;
      TextView languageTv = ViewBindings.findChildViewById(rootView, id);
      if (languageTv == null) {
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

      id = R.id.y_resume_tv;
      TextView yResumeTv = ViewBindings.findChildViewById(rootView, id);
      if (yResumeTv == null) {
        break missingId;
      }

      id = R.id.y_share_tv;
      TextView yShareTv = ViewBindings.findChildViewById(rootView, id);
      if (yShareTv == null) {
        break missingId;
      }

      id = R.id.y_size_tv;
      TextView ySizeTv = ViewBindings.findChildViewById(rootView, id);
      if (ySizeTv == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view given to bind is not a
      // RatioConstraintLayout, even when every child was found.
      return new ItemTDownloadBinding((RatioConstraintLayout) rootView, languageTv, yCopyLinkCl,
          yCopyLinkIv, yDownProgressPb, yDownloadLayout, yFailTv, yFormatTv, yResumeTv, yShareTv,
          ySizeTv);
    }
    // getResourceName turns the integer id into its package:type/entry name, so the exception text
    // says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
