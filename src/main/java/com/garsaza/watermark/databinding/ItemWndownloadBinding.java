/*
 * Binds the item_wndownload layout, a LinearLayout root holding three text views and a standard
 * ProgressBar, to typed fields. Both inflate overloads end in bind, which looks up the four
 * children in a fixed order and throws a NullPointerException naming the first absent one. Because
 * of that check, the private constructor only ever receives non-null views.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

public final class ItemWndownloadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final TextView messageTv;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView speedTv;

  private ItemWndownloadBinding(@NonNull LinearLayout rootView, @NonNull TextView contentTv,
      @NonNull TextView messageTv, @NonNull ProgressBar progressBar, @NonNull TextView speedTv) {
    this.rootView = rootView;
    this.contentTv = contentTv;
    this.messageTv = messageTv;
    this.progressBar = progressBar;
    this.speedTv = speedTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWndownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so layout params stay unset until the root is
    // added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWndownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the LinearLayout itself. When attachToParent is
    // true, addView needs a non-null parent.
    View root = inflater.inflate(R.layout.item_wndownload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWndownloadBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // Lookups run content_tv, message_tv, progress_bar, speed_tv; if message_tv is the first one
    // missing, the exception names it and the last two are skipped.
    missingId: {
      id = R.id.content_tv;
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.message_tv;
      TextView messageTv = ViewBindings.findChildViewById(rootView, id);
      if (messageTv == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.speed_tv;
      TextView speedTv = ViewBindings.findChildViewById(rootView, id);
      if (speedTv == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root handed to bind is not a LinearLayout.
      return new ItemWndownloadBinding((LinearLayout) rootView, contentTv, messageTv, progressBar,
          speedTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
