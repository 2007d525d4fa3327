/*
 * Binds the item_local_audio layout to its LinearLayout root and six required children: two image
 * views, three text views and a RelativeLayout. The inflate overloads create the tree and pass it
 * to bind, which can also be called on a tree inflated elsewhere. bind looks up the children one
 * by one in a fixed order and throws on the first one that is missing. Each field of a returned
 * instance is therefore a non-null view inside the tree given by getRoot.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

public final class ItemLocalAudioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView audioStatus;

  @NonNull
  public final TextView index;

  @NonNull
  public final TextView name;

  @NonNull
  public final RelativeLayout smContentView;

  @NonNull
  public final TextView totalTime;

  @NonNull
  public final ImageView use;

  /**
   * Private and reached only from bind. index, name and totalTime are all TextView, and
   * audioStatus and use are both ImageView, so their positions here and in the call in bind must
   * line up, because a swap compiles silently.
   */
  private ItemLocalAudioBinding(@NonNull LinearLayout rootView, @NonNull ImageView audioStatus,
      @NonNull TextView index, @NonNull TextView name, @NonNull RelativeLayout smContentView,
      @NonNull TextView totalTime, @NonNull ImageView use) {
    this.rootView = rootView;
    this.audioStatus = audioStatus;
    this.index = index;
    this.name = name;
    this.smContentView = smContentView;
    this.totalTime = totalTime;
    this.use = use;
  }

  /**
   * Gives the root as a LinearLayout, narrower than the View that ViewBinding declares.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLocalAudioBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLocalAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and, when asked, adds the root to parent itself. A true
    // attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.item_local_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLocalAudioBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // audio_status is the first id checked. If it is missing, the later lookups never run and it
      // is the view named in the exception.
      id = R.id.audio_status;
      ImageView audioStatus = ViewBindings.findChildViewById(rootView, id);
      if (audioStatus == null) {
        break missingId;
      }

      id = R.id.index;
      TextView index = ViewBindings.findChildViewById(rootView, id);
      if (index == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.smContentView;
      RelativeLayout smContentView = ViewBindings.findChildViewById(rootView, id);
      if (smContentView == null) {
        break missingId;
      }

      id = R.id.total_time;
      TextView totalTime = ViewBindings.findChildViewById(rootView, id);
      if (totalTime == null) {
        break missingId;
      }

      id = R.id.use;
      ImageView use = ViewBindings.findChildViewById(rootView, id);
      if (use == null) {
        break missingId;
      }

      // Only reached when all six lookups returned views. A root that is not a LinearLayout throws
      // ClassCastException here.
      return new ItemLocalAudioBinding((LinearLayout) rootView, audioStatus, index, name,
          smContentView, totalTime, use);
    }
    // The message carries the resource name of the id stored by the last step that ran. If only
    // total_time is absent, that is the name reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
