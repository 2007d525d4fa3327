/*
 * Binds the views of the activity_download_test layout to typed final fields, with a LinearLayout
 * as the root. inflate creates the layout and sends the root to bind. bind finds seven children by
 * ID in order: two editable inputs plus text views for actions and state. It returns the holder
 * only when all seven are found; otherwise it throws a NullPointerException naming the first
 * missing ID.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

/**
 * Every view field is final and non-null once built, because bind refuses to construct the holder
 * when any lookup fails.
 */
public final class ActivityDownloadTestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelTv;

  @NonNull
  public final EditText inputLinkEt;

  @NonNull
  public final EditText inputThreadCountEt;

  @NonNull
  public final TextView progressTv;

  @NonNull
  public final TextView speedTv;

  @NonNull
  public final TextView statusTv;

  @NonNull
  public final TextView submitTv;

  private ActivityDownloadTestBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cancelTv, @NonNull EditText inputLinkEt,
      @NonNull EditText inputThreadCountEt, @NonNull TextView progressTv,
      @NonNull TextView speedTv, @NonNull TextView statusTv, @NonNull TextView submitTv) {
    this.rootView = rootView;
    this.cancelTv = cancelTv;
    this.inputLinkEt = inputLinkEt;
    this.inputThreadCountEt = inputThreadCountEt;
    this.progressTv = progressTv;
    this.speedTv = speedTv;
    this.statusTv = statusTv;
    this.submitTv = submitTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout root, which is narrower than ViewBinding's View, so callers need no
    // cast.
    return rootView;
  }

  @NonNull
  public static ActivityDownloadTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDownloadTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, then attaches below only on request. A true flag with a null parent makes
    // addView throw.
    View root = inflater.inflate(R.layout.activity_download_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDownloadTestBinding bind(@NonNull View rootView) {
    // Records the ID being looked up so that, after a break, the failure message names that exact
    // view.
    int id;
    missingId: {
      // Order matters for reporting: if cancel_tv and submit_tv were both absent, the exception
      // would name only cancel_tv.
      id = R.id.cancel_tv;
      TextView cancelTv = ViewBindings.findChildViewById(rootView, id);
      if (cancelTv == null) {
        break missingId;
      }

      id = R.id.input_link_et;
      // Typed as EditText, so a view of another class with this ID causes a ClassCastException
      // rather than a null.
      EditText inputLinkEt = ViewBindings.findChildViewById(rootView, id);
      if (inputLinkEt == null) {
        break missingId;
      }

      id = R.id.input_thread_count_et;
      EditText inputThreadCountEt = ViewBindings.findChildViewById(rootView, id);
      if (inputThreadCountEt == null) {
        break missingId;
      }

      id = R.id.progress_tv;
      TextView progressTv = ViewBindings.findChildViewById(rootView, id);
      if (progressTv == null) {
        break missingId;
      }

      id = R.id.speed_tv;
      TextView speedTv = ViewBindings.findChildViewById(rootView, id);
      if (speedTv == null) {
        break missingId;
      }

      id = R.id.status_tv;
      TextView statusTv = ViewBindings.findChildViewById(rootView, id);
      if (statusTv == null) {
        break missingId;
      }

      id = R.id.submit_tv;
      TextView submitTv = ViewBindings.findChildViewById(rootView, id);
      if (submitTv == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; a layout with a different root class fails here with a
      // ClassCastException.
      return new ActivityDownloadTestBinding((LinearLayout) rootView, cancelTv, inputLinkEt,
          inputThreadCountEt, progressTv, speedTv, statusTv, submitTv);
    }
    // Converts the numeric ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
