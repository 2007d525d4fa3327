/*
 * Wraps an inflated player-controller layout whose root is a LinearLayout, and exposes its two
 * time labels, play icon and seek bar as fields. Both inflate overloads lead into bind, which
 * looks up each child by id. It builds the binding only when all four children are present;
 * otherwise it throws an exception naming the first missing id.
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

public final class ViewPlayerControllerTutorialBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, because bind casts the root itself rather than searching for it.
   */
  @NonNull
  public final LinearLayout controllerRoot;

  @NonNull
  public final TextView currentTime;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final SeekBar progressSeekBar;

  @NonNull
  public final TextView totalDuration;

  private ViewPlayerControllerTutorialBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout controllerRoot, @NonNull TextView currentTime,
      @NonNull ImageView ivPlay, @NonNull SeekBar progressSeekBar,
      @NonNull TextView totalDuration) {
    this.rootView = rootView;
    this.controllerRoot = controllerRoot;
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
  public static ViewPlayerControllerTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPlayerControllerTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and adding the view afterwards makes root the layout's own top view. With
    // attach set to true, the inflater would return parent instead, and bind would cast the wrong
    // view. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.view_player_controller_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPlayerControllerTutorialBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is reassigned before each lookup, so a failed lookup that breaks out of the block leaves
    // id holding that child's id for the error message. For example, if current_time is found but
    // iv_play is not, the message names iv_play.
    missingId: {
      LinearLayout controllerRoot = (LinearLayout) rootView;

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

      return new ViewPlayerControllerTutorialBinding((LinearLayout) rootView, controllerRoot,
          currentTime, ivPlay, progressSeekBar, totalDuration);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
