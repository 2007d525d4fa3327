/*
 * Binds the item_video_download layout, rooted at a RelativeLayout, to ten typed child views,
 * among them a DownloadProgressBar and a RatioCardView. Both inflate overloads lead into bind,
 * which can also wrap a tree inflated elsewhere. bind finds each child by id in a fixed order and
 * builds the binding only when all are present, so every public field is non-null once an instance
 * exists.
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

public final class ItemVideoDownloadBinding implements ViewBinding {
  /**
   * Private root, exposed through getRoot with the RelativeLayout type rather than plain View.
   */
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
  public final TextView durationTv;

  @NonNull
  public final TextView failTv;

  @NonNull
  public final ImageView playIv;

  @NonNull
  public final TextView qualityTv;

  @NonNull
  public final ImageView selectIv;

  /**
   * A RelativeLayout child found by its own id, separate from the root even though both share that
   * type.
   */
  @NonNull
  public final RelativeLayout selectStatus;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked every
   * argument.
   */
  private ItemVideoDownloadBinding(@NonNull RelativeLayout rootView,
      @NonNull RatioCardView backgroundLayout, @NonNull ImageView copyLinkIv,
      @NonNull ImageView coverIv, @NonNull DownloadProgressBar downProgressPb,
      @NonNull TextView durationTv, @NonNull TextView failTv, @NonNull ImageView playIv,
      @NonNull TextView qualityTv, @NonNull ImageView selectIv,
      @NonNull RelativeLayout selectStatus) {
    this.rootView = rootView;
    this.backgroundLayout = backgroundLayout;
    this.copyLinkIv = copyLinkIv;
    this.coverIv = coverIv;
    this.downProgressPb = downProgressPb;
    this.durationTv = durationTv;
    this.failTv = failTv;
    this.playIv = playIv;
    this.qualityTv = qualityTv;
    this.selectIv = selectIv;
    this.selectStatus = selectStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root has no container-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so inflate returns the layout's root, not parent, while parent still supplies
    // layout params. With attachToParent true, parent must be non-null or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_video_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoDownloadBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // The first lookup that returns null breaks out of this block with id still naming that view.
    // For example, if background_layout, copy_link_iv and cover_iv are found but down_progress_pb
    // is missing, the exception names down_progress_pb and the six later ids are not checked.
    missingId: {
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

      id = R.id.duration_tv;
      TextView durationTv = ViewBindings.findChildViewById(rootView, id);
      if (durationTv == null) {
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

      id = R.id.quality_tv;
      TextView qualityTv = ViewBindings.findChildViewById(rootView, id);
      if (qualityTv == null) {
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

      // Reached only after all ten lookups succeed. The cast throws ClassCastException if the root
      // is some other view type.
      return new ItemVideoDownloadBinding((RelativeLayout) rootView, backgroundLayout, copyLinkIv,
          coverIv, downProgressPb, durationTv, failTv, playIv, qualityTv, selectIv, selectStatus);
    }
    // Turns the saved id into its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
