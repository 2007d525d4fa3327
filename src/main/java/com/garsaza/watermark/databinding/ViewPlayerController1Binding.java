/*
 * Binds the view_player_controller1 layout, a LinearLayout root holding two TextViews, an
 * ImageView and a SeekBar, to typed fields. Both inflate overloads inflate detached, add the root
 * to a parent only on request, and finish in bind; bind is also the entry point for a root that is
 * already inflated. bind builds a binding only when all four children are present.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

public final class ViewPlayerController1Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView currentTime;

  @NonNull
  public final ImageView ivPlay;

  /**
   * The SeekBar is exposed as is; this binding sets no listener or range on it.
   */
  @NonNull
  public final SeekBar progressSeekBar;

  @NonNull
  public final TextView totalDuration;

  private ViewPlayerController1Binding(@NonNull LinearLayout rootView,
      @NonNull TextView currentTime, @NonNull ImageView ivPlay,
      @NonNull SeekBar progressSeekBar, @NonNull TextView totalDuration) {
    this.rootView = rootView;
    this.currentTime = currentTime;
    this.ivPlay = ivPlay;
    this.progressSeekBar = progressSeekBar;
    this.totalDuration = totalDuration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPlayerController1Binding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent; the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPlayerController1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so root stays the layout's top view; the addView
    // below attaches it only on request.
    View root = inflater.inflate(R.layout.view_player_controller1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPlayerController1Binding bind(@NonNull View rootView) {
    // id tracks the lookup in progress. On a break it names the first missing child, checked in
    // the order current_time, iv_play, progress_seek_bar, total_duration, and getResourceName
    // turns it into the text of the thrown exception.
    int id;
    missingId: {
      id = R.id.current_time;
      TextView currentTime = ViewBindings.findChildViewById(rootView, id);
      if (currentTime == null) {
        break missingId;
      }

      id = R.id.iv_play;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.progress_seek_bar;
      SeekBar progressSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (progressSeekBar == null) {
        break missingId;
      }

      id = R.id.total_duration;
      TextView totalDuration = ViewBindings.findChildViewById(rootView, id);
      if (totalDuration == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed; otherwise ClassCastException is
      // thrown.
      return new ViewPlayerController1Binding((LinearLayout) rootView, currentTime, ivPlay,
          progressSeekBar, totalDuration);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
