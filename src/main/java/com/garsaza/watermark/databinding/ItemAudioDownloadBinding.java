/*
 * Binds the item_audio_download layout, whose root is a RelativeLayout, to nine final fields. They
 * include a RatioCardView, four ImageViews, two TextViews, a DownloadProgressBar and a nested
 * RelativeLayout. inflate creates the view tree and calls bind. bind resolves the ids one by one
 * and throws a NullPointerException naming the first id it cannot find. The binding is built only
 * when all nine lookups succeed.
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

public final class ItemAudioDownloadBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This view must be a RatioCardView from the ratiolayout library. A different class under
   * background_layout fails on assignment in bind.
   */
  @NonNull
  public final RatioCardView backgroundLayout;

  @NonNull
  public final ImageView copyLinkIv;

  @NonNull
  public final DownloadProgressBar downProgressPb;

  @NonNull
  public final TextView durationTv;

  @NonNull
  public final TextView failTv;

  @NonNull
  public final ImageView iconIv;

  @NonNull
  public final ImageView playIv;

  @NonNull
  public final ImageView selectIv;

  /**
   * This is a second RelativeLayout, found under the root, separate from the root RelativeLayout
   * returned by getRoot.
   */
  @NonNull
  public final RelativeLayout selectStatus;

  /**
   * The constructor is private, so a binding exists only once bind has found every one of these
   * views.
   */
  private ItemAudioDownloadBinding(@NonNull RelativeLayout rootView,
      @NonNull RatioCardView backgroundLayout, @NonNull ImageView copyLinkIv,
      @NonNull DownloadProgressBar downProgressPb, @NonNull TextView durationTv,
      @NonNull TextView failTv, @NonNull ImageView iconIv, @NonNull ImageView playIv,
      @NonNull ImageView selectIv, @NonNull RelativeLayout selectStatus) {
    this.rootView = rootView;
    this.backgroundLayout = backgroundLayout;
    this.copyLinkIv = copyLinkIv;
    this.downProgressPb = downProgressPb;
    this.durationTv = durationTv;
    this.failTv = failTv;
    this.iconIv = iconIv;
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
  public static ItemAudioDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with a null parent and no attaching; the caller must add the root to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAudioDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed here, and attaching happens below by hand. attachToParent true
    // therefore needs a non-null parent, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_audio_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAudioDownloadBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The order of lookups decides which missing id gets reported. For example, if both fail_tv
    // and icon_iv are absent, the message names fail_tv, because it is checked first.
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

      id = R.id.icon_iv;
      ImageView iconIv = ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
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

      // The cast requires a RelativeLayout root; any other root type throws ClassCastException
      // after the children are found.
      return new ItemAudioDownloadBinding((RelativeLayout) rootView, backgroundLayout, copyLinkIv,
          downProgressPb, durationTv, failTv, iconIv, playIv, selectIv, selectStatus);
    }
    // The break leaves id at the first unresolved lookup, which is turned into its resource name
    // for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
